/*
 * Downloads an APK through the system DownloadManager, opens the package installer on it, and
 * reports progress to a DownLoadInstalListner. downloadAPK enqueues the request and registers two
 * receivers. One handles download completion and runs checkStatus; the other watches package
 * installs for packageName. The fields track one download at a time, so downloadAPK must run
 * before either receiver fires, since it sets downloadManager and downloadId.
 */
package com.quatenix.bysq.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.quatenix.bysq.global.DownLoadInstalListner;

import java.io.File;

public class DownloadUtils {

	public String packageName;
	private DownloadManager downloadManager;
	private Context mContext;
	private long downloadId;
	private DownLoadInstalListner dliListenter;
	
	
	public DownloadUtils(Context context) {
		mContext = context;
		
	}	
	
	/**
	 * name is the file name inside the app's external Downloads directory; packagename is matched
	 * later against newly installed packages to report status 4.
	 */
	public void downloadAPK(String fromUrl,String name,String loadtitle,DownLoadInstalListner dl,String packagename){
		dliListenter = dl;
		this.packageName = packagename;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fromUrl));//通过URL获取任务实例
		request.setAllowedOverRoaming(false);//漫游网络是否可以下载
		
		//是否在通知栏显示下载通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		//设置显示标题
		request.setTitle(loadtitle);
		//设置描述内容
		request.setDescription("正在下载中...");
		//设置是否在下载管理界面中显示
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,name);
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// checkStatus filters on this id.
		downloadId = downloadManager.enqueue(request);
		
		//注册接收下载完成状态的广播
		mContext.registerReceiver(receiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		//注册安装广播
		//监听
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		mContext.registerReceiver(installReceiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The completion broadcast fires for every download on the device, so the status is
			// queried again by id. If this download is still pending, running or paused, nothing
			// happens and the receiver stays registered.
			checkStatus();
		}
	};
	
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// For package broadcasts, the scheme-specific part of the data URI is the package
				// name.
				String packName = intent.getData().getSchemeSpecificPart();
				if(packName != null && packageName != null && packageName.equals(packName)){
					if(dliListenter!=null){
						dliListenter.onStatus(4, "安装成功");
					}
					// The receiver is unregistered only on a match, so it keeps listening through
					// unrelated installs.
					mContext.unregisterReceiver(installReceiver);
				}
			}
		}
	};
	
	/**
	 * 检查下载状态
	 */
	@SuppressWarnings("ResourceType")
	private void checkStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// An empty cursor skips reporting and only closes the cursor.
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				break;
			case DownloadManager.STATUS_PENDING:
				break;
			case DownloadManager.STATUS_RUNNING:
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				if(dliListenter!=null){
					dliListenter.onStatus(3, "下载成功");
				}
				//下载完成安装APK
				mContext.unregisterReceiver(receiver);
				String pathname = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				installAPK(pathname);
				break;
			case DownloadManager.STATUS_FAILED:
				// On failure both receivers are unregistered, because no install will follow.
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				if(dliListenter!=null){
					dliListenter.onStatus(2, "下载失败");
				}
				mContext.unregisterReceiver(receiver);
				mContext.unregisterReceiver(installReceiver);
				break;
			}
		}
		c.close();
	}
	/**
	 *
	 *安装APK
	 */
	private void installAPK(String pathname) {

		if(pathname != null){
			File file = new File(pathname);
			// A missing file ends the method silently, with no listener call.
			if(!file.exists())return;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = null;
			// From Android 7.0, file URIs cannot be shared with other apps. The APK is therefore
			// moved into the app's private files directory and exposed through a FileProvider
			// content URI, with read permission granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
				String sourcePath = file.getParent() + File.separator; //原目录
				String targetPath = file.getName(); //文件名
				Util.moveFile_FilesDir(mContext, sourcePath, targetPath);//移动到应用私有目录下

				File targetFile = mContext.getFileStreamPath(targetPath);//真实路径
				uri = FileProvider.getUriForFile(mContext, "com.quatenix.bysq.provider", targetFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(file);
			}

			if(uri != null){
				intent.setDataAndType(uri,"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}

		}
	}
}
