/*
 * Keeps string key/value pairs in a static memory map mirrored to localdata.dat on the card root.
 * The first getInst loads the file, reading pairs of readUTF strings until the data ends.
 * setLocalValue changes the map and then rewrites the whole file from it, while getLocalValue
 * reads memory only.
 */
package com.fendaria.config;

import android.util.Log;

import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * 本地的一个数据同步机制
 * 
 */
public class LocalData {

    /**
     * 客户端版本更新提示的键
     */
    public static final String localDataKey_updatetips = "localDataKey_updatetips";
    /**
     * 缓存 k v
     */
    private static HashMap<String, String> localData = new HashMap<String, String>();
    /**
     * 单一对象实例
     */
	private static LocalData inst;
	/**
	 * 本地数据路径
	 */
	private ZMFilePath path;

	/**
	 * Only getInst creates the instance, so the file is read once per process.
	 */
	private LocalData() {
		path = new ZMFilePath(ZMFilePath.CARD_ROOT_TYPE, true);
		initLocalData();
	}

	/**
	 * 把本地的数据加入到内存中来
	 */
	private void initLocalData() {

		// The file name is added once here, so path.toString() from now on names the data file
		// used by getLocalDataPath and setLocalValue.
		path.addFileName("localdata.dat");
		String localPath = path.toString();
		if (ZMFile.fileExist(localPath)) {
	        byte[] data = ZMFile.readAll(localPath);
	        
	        ByteArrayInputStream ins = new ByteArrayInputStream(data);
	        DataInputStream din = new DataInputStream(ins);
	        boolean isNotEnd = true;
	        // Each record is a key then a value; any exception ends the loop. If the data ends
	        // after a key but before its value, that key is dropped because the second readUTF
	        // throws before put.
	        while (isNotEnd) {
	            try {
	                String key = din.readUTF();
	                String value = din.readUTF();
	                localData.put(key, value);
	            } catch (EOFException e) {
	                Log.i("LocalData>initLocalData>", "EOFException");
	                isNotEnd = false;
	            } catch (IOException e) {
	                Log.i("LocalData>initLocalData>", "IOException");
	                isNotEnd = false;
	            }
	            
	            // Streams are closed only once the loop is about to stop.
	            if(!isNotEnd){
	                try {
	                    din.close();
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
	            }
	        }
		}else{
			Log.i("LocalData>initLocalData>", "file not exists");
		}
	}

	/**
	 * Lazily created; the first call does the file read.
	 */
	public static LocalData getInst(){
		if(inst ==null){
			inst = new LocalData();
			return inst;
		}
		return inst;
	}
	
	/**
	 * 获取本地数据里面存储的值
	 * @param key
	 * @return
	 */
	public String getLocalValue(String key){
	    String value = null;
	    // A null or empty key returns null without a lookup, as does a missing key.
	    if(key !=null && key.length() >0){
	        value = localData.get(key);
	    }
		return value;
	}
	
	/**
	 * 返回本地数据文件路径
	 * @return
	 */
	public String getLocalDataPath(){
		return path.toString();
	}
	
	/**
	 * 设置内存数据和文件数据
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean setLocalValue(String key, String value){
	    // The memory map is updated before writing, so it keeps the new value even if the file
	    // write fails. A null value clears the key.
	    if(value == null){
	        localData.remove(key);
	    }else{
	        localData.put(key, value);
	    }
	    boolean ret = true;
	    // The whole file is rewritten from the map each time; with three entries six UTF strings
	    // are written.
	    ZMFile.delFile(path.toString());
	        Iterator<Map.Entry<String, String>> it = localData.entrySet().iterator();
	        FileOutputStream fos = null;
	        DataOutputStream dos = null;
	        try {
                //确保父目录存在
                File file = new File(path.toString());
                File parent = file.getParentFile();
                if(parent !=null && !parent.exists()){
                    parent.mkdirs();
                }
                // Opened in append mode, so the delete just before is what keeps old records out.
                fos = new FileOutputStream(path.toString(),true);
                dos = new DataOutputStream(fos);
                String keytmp, valtmp;
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    keytmp = entry.getKey();
                    valtmp = entry.getValue();
                    // Each string is written as a 2-byte length followed by modified UTF-8 bytes,
                    // so "ab" takes 4 bytes.
                    dos.writeUTF(keytmp);
                    // writeUTF throws UTFDataFormatException when a string encodes to more than
                    // 65535 bytes, and a null key throws, leaving a partial file.
                    dos.writeUTF(valtmp);
                }

            } catch (FileNotFoundException e) {
                ret = false;
                e.printStackTrace();
            }catch (UTFDataFormatException e) {
                ret = false;
                e.printStackTrace();
            } catch (IOException e) {
                ret = false;
                e.printStackTrace();
            }finally{
                try {
                    // A stream that never opened also makes the result false.
                    if(dos !=null){
                        dos.close();
                    }else{
                        ret = false;
                    }
                    if(fos !=null){
                        fos.close();
                    }else{
                        ret = false;
                    }
                } catch (IOException e) {
                    ret = false;
                    e.printStackTrace();
                }
            }
		// True only when every write and close succeeded.
		return ret;
	}

}
