/*
 * Downloads an image URL into a cache file under "tmppic" on the card root and can decode it into
 * a Bitmap for a CustomImageView. The caller sets picUrl, the view and listeners, then calls
 * iExcute. doInBackground turns the URL into a file name, reuses a cached file or downloads a new
 * one. onPostExecute tells the ImageDownLoadListener, shows the bitmap and then calls
 * FinishedListner; onCancelled disconnects and calls onCancle.
 */
package com.fendaria.business;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.fendaria.common.ImageDownLoadListener;
import com.fendaria.network.IHttpConnect;
import com.fendaria.ui.CustomImageView;
import com.fendaria.util.Util;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;

@SuppressWarnings("rawtypes")
public class LoadImageTsk  extends AsyncTask<String, String, Bitmap>{

    /**
     * Sent back to the download listener with the result.
     */
    public String picUrl;
    public long timestmp;
    private FinishedListner flistner;
    private CustomImageView civ;
    private ImageDownLoadListener bitmaplistener;
    private IHttpConnect iCon;
    /**
     * When false, the task only downloads into the cache and returns no bitmap.
     */
    private boolean isBuildImage = true;
    
    public void setImageView(CustomImageView civ){
        this.civ = civ;
    }
    
    public void setBuildImage(boolean isbiuld){
        isBuildImage = isbiuld; 
    }
    
    public boolean isBuildImage(){
        return isBuildImage; 
    }
    
    /**
     * 图片下载之后的通知
     * @param bitmaplistener
     */
    public void setImageDownLoadListener(ImageDownLoadListener bitmaplistener){
        this.bitmaplistener = bitmaplistener;
    }

    public void iExcute(){
        // Does nothing while picUrl is null.
        if(this.picUrl !=null){
            this.execute(picUrl);
        }
    }
    
    public LoadImageTsk() {
        super();
    }
    /**
     * 设置结束他标识
     * @param fl
     */
    public void setFinishedListner(FinishedListner fl){
        flistner = fl;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String url = params[0];
        Log.i("doInBackground >", url + "'");
        Bitmap bp = null;
        String picname = Util.urlToFileName(url);
        ZMFilePath fp = new ZMFilePath(ZMFilePath.CARD_ROOT_TYPE,true);
        fp.pushPathNode("tmppic");
        fp.addFileName(picname);
        // Four cases: building with the file cached decodes it; building without it downloads and
        // decodes; not building without it downloads only; not building with it cached does
        // nothing and returns null.
        if(isBuildImage || !ZMFile.fileExist(fp.toString())){
        	if (ZMFile.fileExist(fp.toString())) {
        		Log.i("LoadImageTsk file exit>", fp.toString());
        		// Decoding reads civ's reqWidth and reqHeight, so setImageView must be called
        		// before iExcute whenever images are built.
        		bp = CustomImageView.decodeSampledBitmapFromResource(fp.toString(), this.civ.reqWidth, this.civ.reqHeight);
        		if(bp !=null){
        			Log.i("LoadImageTsk>doInBackground>local w-h", bp.getWidth() + "-" + bp.getHeight());
        		}
        	} else {
        		iCon = new IHttpConnect();
        		iCon.sendData(null, url);
        		byte[] result = iCon.receiveData();   
        		// A null or empty reply writes nothing and leaves the result null.
        		if(result !=null && result.length >0){
        			Log.i("file>", fp.toString());
        			// Deleted first so the download replaces whatever file was at that path.
        			ZMFile.delFile(fp.toString());
        			ZMFile.write(fp.toString(), result, 0, result.length, 0);
        			if(isBuildImage){
        				bp = CustomImageView.decodeSampledBitmapFromResource(fp.toString(), this.civ.reqWidth, this.civ.reqHeight);
        			}
              } 				
            }
        }
        return bp;
    }

    @Override
    protected void onPostExecute(Bitmap object) 
    {
        // Called even with a null bitmap, for failed or download-only runs.
        if(this.bitmaplistener !=null){
            this.bitmaplistener.OnImageDownFinish(object, picUrl);
        }
        if(object !=null){
            Log.i("onPostExecute >", "pic loadOk");
            if(civ !=null){
                civ.setImageBitmap(object);
            }
        }
        if(flistner !=null){
            flistner.onFinished(this);
        }
    }

    @Override
    protected void onCancelled() {
        // iCon is set only on the download path.
        if(this.iCon !=null){
            this.iCon.disConnect();
        }
        super.onCancelled();
        if(flistner !=null){
            flistner.onCancle(this);
        }
        Log.i("onCancelled>", "");
    }
}
