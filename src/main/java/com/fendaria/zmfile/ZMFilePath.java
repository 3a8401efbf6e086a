/*
 * Builds a file-system path step by step in one StringBuffer. The constructor writes the root
 * chosen by type and can add the APPROOT folder. pushPathNode adds folders, each ending in the
 * separator, and addFileName appends a name with no separator. For example, with "/" as separator,
 * CARD_ROOT_TYPE and true, then "tmppic" and "a.jpg", the result is SDCARDROOT +
 * "/.sys/tmppic/a.jpg". toString and pullFilePath return the current text.
 */
package com.fendaria.zmfile;

import android.os.Environment;

/**
 * 
 * 文件夹的处理类，包括文件夹的路径生成和增加文件夹子结点等
 * 
 */

public class ZMFilePath {
	public static final String FILE_SEPARATOR = System
			.getProperty("file.separator");
	/*
	 * SD卡根路径
	 */
	private final static String SDCARDROOT = Environment
			.getExternalStorageDirectory().getPath();

	/*
	 * 手机根路径
	 */
	private final static String PHONEROOT = Environment.getDataDirectory()
			.getPath();

	/*
	 * 应用根路径
	 */
	public static String APPROOT = ".sys";

	public final static byte CARD_ROOT_TYPE = 0;
	public final static byte PHONE_ROOT_TYPE = 1;
	public final static byte ASSET_ROOT_TYPE = 2;
	private byte rootType = CARD_ROOT_TYPE;
	private boolean isUseAppRoot = true;

	private StringBuffer filePath = new StringBuffer();
	
	private final static String ASSETROOT = "file:///android_asset";

	// 生成一个文件路径，自定义根文件夹类型
	public ZMFilePath(byte rootType, boolean isUseAppRoot) {
		this.rootType = rootType;
		this.isUseAppRoot = isUseAppRoot;
		// The card root falls back to the phone data directory when ZMFile reports no SD card.
		if (rootType == CARD_ROOT_TYPE) {
			// 不存在SD卡，文件路径用手机根路径
			if (!ZMFile.isSDCardExist()) {
				filePath.append(PHONEROOT);
			} else {
				filePath.append(SDCARDROOT);
			}
			filePath.append(FILE_SEPARATOR);
		} else if (rootType == PHONE_ROOT_TYPE) {
			filePath.append(PHONEROOT);
			filePath.append(FILE_SEPARATOR);
		} else if(rootType == ASSET_ROOT_TYPE) {
			filePath.append(ASSETROOT);
			filePath.append(FILE_SEPARATOR);
		}else {
			filePath.append(SDCARDROOT);
			filePath.append(FILE_SEPARATOR);
		}

		// 是不是要生成应用根路径目录
		if (this.isUseAppRoot) {
			filePath.append(APPROOT);
			filePath.append(FILE_SEPARATOR);
		}

	}

	// 生成一个SD卡根文件夹的路径
	public ZMFilePath() {
		this(CARD_ROOT_TYPE, true);
	}

	// 在文件夹文件节点上压入一个结点
	public String pushPathNode(String pathNode) {
		// Null, empty or whitespace-only nodes are ignored, and the current path is still
		// returned.
		if (pathNode != null && !pathNode.trim().equals("")) {
			filePath.append(pathNode);
			filePath.append(FILE_SEPARATOR);
		}

		return filePath.toString();

	}

	// 删除文件路径上的一个文件夹路径
	public boolean deletePathNode(String pathNode) {
		// The first branch removes every occurrence of node plus separator. If there is none,
		// every bare occurrence of the text is removed, including inside other folder names or the
		// root. Null or blank input returns false and leaves the path as it was.
		if (pathNode != null && !pathNode.trim().equals("")) {
			String temStr = filePath.toString();
			if (temStr
					.contains(pathNode + FILE_SEPARATOR)) {
				temStr = temStr.replace(pathNode + FILE_SEPARATOR, "");
				filePath = new StringBuffer(temStr);
				return true;
			} else if (temStr.contains(pathNode)) {
				temStr = temStr.replace(pathNode, "");
				filePath = new StringBuffer(temStr);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	// 在文件路径加后一个文件名 这一操作之后不能再增加路径的操作且这一操作只能执行一次
	public String addFileName(String fileName) {
		// A null name appends the text "null", as StringBuffer does.
		filePath.append(fileName);
		return filePath.toString();
	}

	public String pullFilePath() {
		return filePath.toString();
	}

	public String toString() {
		return filePath.toString();
	}

}
