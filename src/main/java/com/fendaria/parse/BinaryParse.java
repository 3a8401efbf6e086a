/*
 * Keeps raw bytes: once super.parse accepts the data, revData points at that same array, and a
 * failed parse leaves it unchanged; the default parseType is 2.
 */
package com.fendaria.parse;

public class BinaryParse extends BaseParse {
	public byte[] revData;
	public BinaryParse(int parseType) {
    	super(parseType);
    }
	
	public BinaryParse() {
    	super(2);
	}

	@Override
	public boolean parse(byte[] data) {
		boolean ok = super.parse(data);  
        if(!ok){
            return false;
            
        }
        revData = data;
        return true;	
	}

}
