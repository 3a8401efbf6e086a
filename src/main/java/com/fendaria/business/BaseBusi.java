/*
 * Sends one HTTP request on a background thread and hands the parsed reply to a UI callback. A
 * subclass implements prepare() to set reqParam, the body buffer, form and file maps and headers.
 * iExecute calls prepare, then starts the task with domain plus reqParam as the URL.
 * doInBackground copies the stored settings into a new IHttpConnect, sends, receives the bytes and
 * feeds them to the BaseParse built in the constructor. onPostExecute passes the task itself to
 * the UiCallBack, and iCancle cancels the task and disconnects any open connection.
 */
package com.fendaria.business;

import android.os.AsyncTask;
import android.util.Log;

import com.fendaria.common.KeyValue;
import com.fendaria.config.FrameworkConfig;
import com.fendaria.myinterface.UiCallBack;
import com.fendaria.network.IHttpConnect;
import com.fendaria.network.UploadFileVO;
import com.fendaria.parse.BaseParse;

import java.util.ArrayList;
import java.util.Map;

/**
 * 处理http请求业务基类
 *
 */
@SuppressWarnings("rawtypes")
public abstract class BaseBusi extends AsyncTask<String, String, BaseBusi> 
{
    /**
     * Appended to domain to form the URL; empty by default, so the URL is the domain alone unless
     * prepare sets it.
     */
    protected String reqParam = "";
    //非multipart域数据
    private Map<String, String> map_normal;
    //文件类型的数据
    private Map<String, UploadFileVO> map_file;
    private IHttpConnect iCon;
    /**
     * Request body handed to sendData; null unless a subclass fills it.
     */
    public byte[] buffer;
    /**
     * Both timeouts default to 20 * 1000 = 20000 ms and are applied to each new connection.
     */
    private int connectTimeout = 20 * 1000;
    private int readTimeout = 20 * 1000;
    /**
     * Read once when the object is built; iExecute does not start the task while it is null or
     * empty.
     */
    protected String domain = FrameworkConfig.getInst().getDomain();
    private ArrayList<KeyValue> reqHeadPropertys = new ArrayList<KeyValue>();
    /**
     * Stays null if cls is null, is not a BaseParse or cannot be instantiated; parsing is then
     * skipped and the callback still gets the task.
     */
    protected BaseParse baseParse;
    protected UiCallBack bcb;
   
    /**
     *连接超时时间默认为毫秒
     * @param connectTimeout
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     *读超时时间默认为毫秒
     * @param readTimeout
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
    
    /**
     * 设置valuetype=normal
     * @param map
     */
    public void setFormData(Map<String, String> map){
        this.map_normal = map;
    }
    
    /**
     * 设置valuetype=file 用于上传文件
     * @param map_file
     */
    public void setUploadFileData(Map<String, UploadFileVO> map_file){
        this.map_file = map_file;
    }
    
    /**
     * 设置头标签属性
     * @param kvs
     */
    public void setHeadPropertys(ArrayList<KeyValue> kvs){
        // A null or empty list keeps the current headers; a non-empty one replaces them, dropping
        // any pushed earlier, and the caller's list object is kept rather than copied.
        if(kvs !=null &&kvs.size() >0){
            reqHeadPropertys = kvs;
        }
    }
    
    /**
     * 添加一个头标签属性,key和value都不能为空
     * @param kv
     */
    public void pushHeadPropertys(KeyValue kv){
        // kv itself must be non-null; pairs with a null or empty key or value are silently
        // dropped.
        if(kv.getKey() !=null && !kv.getKey().equals("") 
                && kv.getValue() !=null && !kv.getValue().equals("")){
            reqHeadPropertys.add(kv);
        }
    }

    public BaseBusi(UiCallBack bCallBack, Class<?> cls) {
        bcb = bCallBack;
        if(cls == null){
            Log.e("BaseBusi", "Class<?> is null");
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; its exceptions are only
            // printed, leaving baseParse null.
            Object obj = cls.newInstance();
            if(obj instanceof BaseParse){
                baseParse = (BaseParse)obj;
            }else{
                Log.e("BaseBusi", "newInstance not extends BaseParse ");
                return;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 返回解析数据的对象
     * @return
     */
    public BaseParse getBaseStruct(){
        return baseParse;
    }
    
    /**
     * 取消这个交互 调这个方法会取消线程,但是当前的线程不是马上就取消的.
     */
    public void iCancle(){
        this.cancel(true);
        // iCon exists only once doInBackground has started, hence the null check.
        if(this.iCon !=null){
            this.iCon.disConnect();
        }
    }

    /**
     * 业务流程标识
     */
    public void iExecute(){
        // prepare runs first on the calling thread, and the domain check follows it, so a subclass
        // may set domain inside prepare.
        prepare();
        if(domain==null || domain.length() < 1){
            Log.i("iExecute", "domain=kong");
            return;
        }
        // An AsyncTask runs only once, so calling iExecute twice on the same object throws
        // IllegalStateException.
        execute(this.domain + this.reqParam);
        Log.i("iExecute", "url=" + domain + this.reqParam);
    }
    
    /**业务流程标识<br>
     * 一般而言在UI线程中需要调用这个方法去准备请求参数或者包体.*/
    protected abstract void prepare();

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected BaseBusi doInBackground(String... params) {
        String curUrl = params[0];
        // Logging happens only when the config value "log" is exactly "true".
        if(FrameworkConfig.getInst().getConfigValue("log") !=null 
                && "true".equals(FrameworkConfig.getInst().getConfigValue("log"))){
            Log.i("busi Req url=",curUrl);
        }
        // A new connection per run, kept in the field so iCancle can disconnect it.
        iCon = new IHttpConnect();
        iCon.setFormData(map_normal);
        iCon.setUploadFileData(map_file);
        iCon.setConnectTimeout(connectTimeout);
        iCon.setReadTimeout(readTimeout);
        if(reqHeadPropertys.size() >=0){
            for(int i = 0; i <reqHeadPropertys.size(); i ++){
                iCon.pushHeadPropertys(reqHeadPropertys.get(i));
            }
        }
        iCon.sendData(buffer,curUrl);
        byte[] backData = iCon.receiveData();
        if(FrameworkConfig.getInst().getConfigValue("log")!=null 
                && "true".equals(FrameworkConfig.getInst().getConfigValue("log"))){
            if(backData !=null){
                Log.i(curUrl + " busi rsp =",new String(backData));
            }else{
                Log.i(curUrl + " busi rsp =","null");
            }
        }
        if(baseParse !=null){
            // parse receives the raw bytes even when they are null, and the response code is
            // stored after parsing.
            baseParse.parse(backData);
            baseParse.httpResponseCode = iCon.httpResponseCode();
        }
        // Returning this lets the callback read the result through getBaseStruct.
        return this;
    }
    
    @Override
    protected void onPostExecute(BaseBusi object) 
    {
        // Runs on the UI thread and is skipped when the task was cancelled; bcb must be non-null.
        bcb.uiCallBack(object);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i("onCancelled>", "");
    }
}
