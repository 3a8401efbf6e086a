/*
 * Extends ImageView with three optional behaviours. With setScale(true), setImageBitmap keeps the
 * original bitmap and shows a resized copy fitted to the screen width, and scale() steps that copy
 * by 1.25x per call, reporting limits through OnScaleFinish. With setFlipMove(true), touch drags
 * scroll the view, clamped to bounds that onDraw recomputes from the displayed bitmap.
 * setImageFromeUrl shows a cached file from the tmppic folder or queues a download task. onDraw
 * can also paint white edge strips with a triangular notch. setScale must come before
 * setImageBitmap, which checks the flag at call time.
 */
package com.fendaria.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendaria.business.LoadImageTsk;
import com.fendaria.business.PicDownTaskManager;
import com.fendaria.util.Util;
import com.fendaria.zmfile.ZMFile;
import com.fendaria.zmfile.ZMFilePath;

public class CustomImageView extends ImageView implements View.OnTouchListener {
	
	/**
	 * Gets SCALE_BIG or SCALE_SMALL when a zoom limit is hit, and SCALE_SMALL when a scaled bitmap
	 * narrower than the screen is set.
	 */
	public static interface OnScaleFinish{
		void OnFinish(byte stype);
	}
	
	public static final byte SCALE_BIG = 1;
	
	public static final byte SCALE_SMALL = 0;
	
	/**
	 * 按下时的坐标数值
	 */
	private float downX;
	private float downY;
	/**
	 * 移动坐标数值
	 */
	private int scrollByX;
	private int scrollByY;
	/**
	 * 图片总共延伸的长度
	 */
	private int totalX;
	/**
	 * totalX and totalY hold the accumulated scroll offset, which onTouch keeps within
	 * maxLeft..maxRight and maxTop..maxBottom.
	 */
	private int totalY;
	/*
	 * 元坐标数值,用于重置
	 */
	private int maxX = 0;
	private int maxY = 0;
	/*
	 * 移动距离最大值
	 */
	private int maxLeft = maxX * -1;
	/**
	 * These start at zero because maxX and maxY are zero here, so no drag moves the image until
	 * onDraw has seen a bitmap with flip move on.
	 */
	private int maxRight = maxX;
	private int maxTop = maxY * -1;
	private int maxBottom = maxY;
	/**
	 * 是否支持移动
	 */
	private boolean isFlipMove;
	/**
	 * 是否支持缩放
	 */
	private boolean isScale;
	/**
	 * 缩放倍数
	 */
	private float scale = 1.25f;
	/**
	 * 屏幕宽高
	 */
	private int screenWidth = 0;
	private   int screenHeight = 0;
	
	/**
	 * 主显视bitmap
	 */
	private  Bitmap bitmap ;
	/**
	 * 主显示bitmap缩放样本
	 */
	float varscale = 1;
	
	/**
	 * 缩放到极限时回调
	 */
	private OnScaleFinish onScaleFinish;
	
	/**
	 * 图片显示时是否显示三角标识 1表示左，2.表示右 0表示不要显示标识
	 */
	public int triangle = 0;
	
	/**
	 * Strip width in pixels of the notch that onDraw paints; the notch tip sits 1.5 x
	 * triangleWidth down.
	 */
	public int triangleWidth = 0;
	
	/**
	 * A non-scaling bitmap narrower than this widens the view to it; notch drawing runs only when
	 * this is positive and not below the layout width.
	 */
	public int minViewW = 0;
	
	 Paint paint = new Paint();
	 Path path = new Path();
	 
	/**
	 * Sample-size targets kept from the last setImageFromeUrl call.
	 */
	public int reqWidth,reqHeight;
	
	
	/**
	 * Screen size is read once, at construction; the cast requires an Activity context and throws
	 * ClassCastException otherwise.
	 */
	public CustomImageView(Context context) {
		super(context);
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		screenWidth  = display.getWidth();
		screenHeight = display.getHeight();
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		Activity activity = (Activity) context;
		Display display  = activity.getWindowManager().getDefaultDisplay(); 
		screenWidth  = display.getWidth();
		screenHeight = display.getHeight();
	}
	
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		Activity activity = (Activity) context;
		Display display  = activity.getWindowManager().getDefaultDisplay(); 
		screenWidth  = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * 设置默认图片
	 * @param resid 图片ID
	 */
	public void setDefaultImage(int resid) {		
		this.setImageResource(resid);
	}
	
	public void setDefaultImage(Bitmap bitmap) {
		this.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置图片是否支持缩放
	 */
	public void setScale(boolean isScale) {
		this.isScale = isScale;
	}
	
	/**
	 * 设置是否可以移动
	 */
	public void setFlipMove(boolean isFlipMove) {
		this.isFlipMove = isFlipMove;
		// Registering itself as the touch listener is what enables dragging; passing false removes
		// any touch listener, including one set from outside.
		if(isFlipMove){
			setOnTouchListener(this);
		}else{
			setOnTouchListener(null);
		}
	}
		
	/**
	 * 设置图片资源支持缩放
	 */
	@Override
	public void setImageBitmap(Bitmap bp) {
		
		// The original stays in bitmap and a copy is shown: 1440 wide on a 1080 screen gives
		// varscale 0.75 and a 1080-wide copy. A null bitmap resets varscale to 1 and clears the
		// image.
		if (isScale) {
			bitmap =  bp;
			if(bitmap!=null && screenWidth < bitmap.getWidth()){
				varscale=(float)screenWidth/bitmap.getWidth(); 
				Matrix   matrix   =   new   Matrix(); 
				matrix.postScale(varscale, varscale);	
				Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
				super.setImageBitmap(bmp);
			}else{
				varscale = 1;
				super.setImageBitmap(bitmap);
			}
				
			// Narrower than the screen reports SCALE_SMALL at once, and exactly screen width
			// reports nothing; the listener must be set beforehand to get this call.
			if(bitmap!=null&&bitmap.getWidth()<screenWidth){
				if(onScaleFinish!=null){
					onScaleFinish.OnFinish(SCALE_SMALL);
				}
			}
			
		}else {
			
			// With minViewW set and bp non-null, the layout params must be
			// LinearLayout.LayoutParams. Height keeps the aspect ratio: 200x100 with minViewW 400
			// becomes 400x200.
			if(minViewW!=0 && bp!=null && bp.getWidth()< minViewW){
				LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) getLayoutParams();
				int hh = ( minViewW * bp.getHeight() ) / bp.getWidth();
				ll.width = minViewW;
				ll.height = hh;
			}
			
			super.setImageBitmap(bp);
		}
		
	}
	
	/**
	 * 对图片进行缩放
	 * @param type 0：缩小 1：放大
	 */
	public void  scale(byte type) {
		// Nothing happens unless setScale(true) was on when a non-null bitmap went through
		// setImageBitmap, since only that path fills bitmap.
		if (!isScale ||bitmap==null) {
			return;
		}
		/**
		 * 放大状态
		 */
		if (type  ==    SCALE_BIG) {
			//取得原始的宽度和高度
			int  bmpWidth    =    bitmap.getWidth(); 
			int  bmpHeight   =    bitmap.getHeight(); 
			//取得当前的宽度和高度
			BitmapDrawable mDrawable = (BitmapDrawable)getDrawable();
			Bitmap mBitmap = mDrawable.getBitmap();
			// drawWidth is the width of the copy on show; the cast holds because setImageBitmap
			// wraps bitmaps in a BitmapDrawable.
			int drawWidth = mBitmap.getWidth();
			/*分两种情况,主体显示的Bitmap若比屏幕宽度小,
			 *以它的宽度为基准,否则以屏宽为基准
			 */
			
			if(bmpWidth<screenWidth && drawWidth>=bmpWidth*2 || bmpWidth>=screenWidth && drawWidth >= bmpWidth){
				if(onScaleFinish!=null){
					onScaleFinish.OnFinish(SCALE_BIG);
				}
			}else if(bmpWidth<screenWidth && drawWidth<bmpWidth*2 || bmpWidth>=screenWidth && drawWidth < bmpWidth ){
				// Each step rescales the original, not the current copy, by the new varscale. A
				// 400-wide original on a 1080 screen steps to 500, 625, about 781 and about 977;
				// 977 is past the 800 limit, so the next call only reports SCALE_BIG.
				varscale = varscale * scale;
				Matrix   matrix   =   new   Matrix(); 
				matrix.postScale(varscale, varscale);
				Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bmpWidth,bmpHeight,matrix,true);
				super.setImageBitmap(bmp);
				if(bmpWidth<screenWidth && bmp.getWidth()>=screenWidth*2){
					if(onScaleFinish!=null){
						onScaleFinish.OnFinish(SCALE_BIG);
					}
				}
			}
			
		}else if (type == SCALE_SMALL) {
			
			//取得原始的宽度和高度
			int  bmpWidth    =    bitmap.getWidth(); 
			int  bmpHeight   =    bitmap.getHeight(); 
			//取得当前的宽度和高度
			BitmapDrawable mDrawable = (BitmapDrawable)getDrawable();
			Bitmap mBitmap = mDrawable.getBitmap();
			// The zoom-out limit is 0.75 of the original width when the original is narrower than
			// the screen, else 0.75 of the screen width.
			int drawWidth = mBitmap.getWidth();
			
			if(bmpWidth<screenWidth && drawWidth<=bmpWidth*0.75 || bmpWidth>=screenWidth && drawWidth <= screenWidth*0.75){
				if(onScaleFinish!=null){
					onScaleFinish.OnFinish(SCALE_SMALL);
				}
			}else if(bmpWidth<screenWidth && drawWidth > bmpWidth*0.75 || bmpWidth>=screenWidth && drawWidth > screenWidth*0.75  ){
				
				// A 1440-wide original on a 1080 screen shows 1080, shrinks to 864, then to about
				// 691, which is under the 810 limit.
				varscale = varscale / scale;
				Matrix   matrix   =   new   Matrix(); 
				matrix.postScale(varscale, varscale);
				Bitmap bmp = Bitmap.createBitmap(bitmap,0,0,bmpWidth,bmpHeight,matrix,true);
				super.setImageBitmap(bmp);
				
				// Reports in the same call that crosses the limit, as the 691-wide step above
				// does.
				if(bmpWidth<screenWidth && bmp.getWidth()<=bmpWidth*0.75 || bmpWidth>=screenWidth && bmp.getWidth()<=screenWidth*0.75){
					if(onScaleFinish!=null){
						onScaleFinish.OnFinish(SCALE_SMALL);
	
					}
				}
				
			}
		}
		
	}
	
	/**
	 * 获取url对象并运行
	 * @param url 图片地址
	 */
	public void  setImageFromeUrl(String url,int reqWidth,int reqHeight){
		
		// Null and any url not starting with "http" are rejected, and the current image stays.
		if( url==null || !url.startsWith("http") || url.trim().equals("")){
			Log.i("setImageFromeUrl >","imageurl null");
			return;
		}
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		
		// The cache path is tmppic under the card root, with a file name made from the url by
		// Util.urlToFileName.
		String  picname = Util.urlToFileName(url);
		ZMFilePath fp = new ZMFilePath(ZMFilePath.CARD_ROOT_TYPE,true);
		fp.pushPathNode("tmppic");
		fp.addFileName(picname);
		// A cached file is decoded on the calling thread, sampled down only when both targets are
		// positive; a failed decode passes null to setImageBitmap.
		if(ZMFile.fileExist(fp.toString())){
			Bitmap bp = CustomImageView.decodeSampledBitmapFromResource(fp.toString(), reqWidth, reqHeight);
			if(bp!=null){			
				Log.i("CustomImageView>setImageFromeUrl>local w-h",bp.getWidth()+"-"+bp.getHeight());
			}
			setImageBitmap(bp);	
		}else{
			// Otherwise a LoadImageTsk holding the url and this view is posted to
			// PicDownTaskManager.
			LoadImageTsk lit = new LoadImageTsk();
			lit.picUrl = url;
			lit.setImageView(this);
			PicDownTaskManager.getInst().postTask(lit);
		}
		
	}
	
	
	/**
	 * 监听图片移动的位置信息
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Each MOVE scrolls by the finger's travel since the previous event, because downX and
		// downY are reset at the end of the step.
		switch (event.getAction()) {
		//按下状态
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			//图片移动
			float currentX = event.getX();
			float currentY = event.getY();
			
			scrollByX = (int) (downX - currentX);
			scrollByY = (int) (downY - currentY);
			/**
			 * X轴的移动设置
			 */
			if(currentX > downX){
				if(totalX == maxLeft){
					scrollByX = 0;
				}
				if(totalX > maxLeft){
					totalX = totalX + scrollByX;
				}
				if(totalX < maxLeft){
					scrollByX = maxLeft - (totalX - scrollByX);
					totalX = maxLeft;
				}
			}
			// A finger moving left mirrors this against maxRight.
			if(currentX < downX){
				if(totalX == maxRight){
					scrollByX = 0;
				}
				if(totalX < maxRight){
					totalX = totalX + scrollByX;
				}
				if(totalX > maxRight){
					scrollByX = maxRight - (totalX - scrollByX);
					totalX = maxRight;
				}
			}
			//Y轴的移动设置
			if(currentY > downY){
				if(totalY == maxTop){
					scrollByY = 0;
				}
				if(totalY > maxTop){
					totalY = totalY + scrollByY;
				}
				if(totalY < maxTop){
					scrollByY = maxTop - (totalY - scrollByY);
					totalY = maxTop;
				}
			}
			if(currentY < downY){
				if(totalY == maxBottom){
					scrollByY = 0;
				}
				if(totalY < maxBottom){
					totalY = totalY + scrollByY;
				}
				if(totalY > maxBottom){
					scrollByY = maxBottom - (totalY - scrollByY);
					totalY = maxBottom;
				}
			}
			//设置图片移动
			scrollBy(scrollByX, scrollByY);
			downX = currentX;
			downY = currentY;
			break;
			
		}
		
		// Consumes every event, so the view's own touch handling, clicks included, does not run
		// while flip move is on.
		return true;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		 /*根据原始图片和屏幕尺寸来设置上下左右最大可以移动的距离*/
		Drawable drawable = getDrawable();
		// Drag bounds are reset on every draw to plus or minus the displayed bitmap's size, so
		// they follow zoomed copies: a 1080x720 copy allows totalX -1080..1080.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable mDrawable = (BitmapDrawable)drawable;
			Bitmap mBitmap = mDrawable.getBitmap();
			if (mBitmap != null&&isFlipMove) {
				maxX = mBitmap.getWidth();
				maxY = mBitmap.getHeight();
				
				maxLeft = maxX * -1;
				maxRight = maxX;
				maxTop = maxY * -1;
				maxBottom = maxY;
			}	
		}
		
		// triangle 2 paints the right edge and triangle 1 the left edge. The layout params must be
		// LinearLayout.LayoutParams, and drawing happens only when the layout width is not above
		// minViewW.
		if(triangle == 2 && minViewW > 0){
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) getLayoutParams();
			int  width = ll.width;
			int height = ll.height;
			
			if(minViewW<width){
				
			}else{
				// Whites out the right strip except a notch: with triangleWidth 20, the image
				// shows only in a triangle based on y 20..40 whose tip touches the edge at y 30.
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				path.moveTo(width - triangleWidth, 0);
				path.lineTo(width - triangleWidth, triangleWidth);
				path.lineTo(width , triangleWidth+triangleWidth/2);
				path.lineTo(width, 0);
				path.lineTo(width - triangleWidth, 0);
				canvas.drawPath(path, paint);
				path.moveTo(width , triangleWidth+triangleWidth/2);
				path.lineTo(width - triangleWidth,triangleWidth + triangleWidth);
				path.lineTo(width - triangleWidth, height);
				path.lineTo(width, height);
				path.lineTo(width, triangleWidth+triangleWidth/2);
				canvas.drawPath(path, paint);
			}
			
		}else if(triangle == 1 && minViewW > 0){
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) getLayoutParams();
			int  width = ll.width;
			int height = ll.height;
			if(minViewW<width){
			}else{
				// Same notch, mirrored onto the left strip.
				paint.setColor(Color.WHITE);
				paint.setAntiAlias(true);
				path.moveTo(0, 0);
				path.lineTo(triangleWidth,0);
				path.lineTo(triangleWidth,triangleWidth);
				path.lineTo(0, triangleWidth+triangleWidth/2);
				path.lineTo(0, 0);
				canvas.drawPath(path, paint);
				path.moveTo(triangleWidth,triangleWidth + triangleWidth);
				path.lineTo(triangleWidth, height);
				path.lineTo(0, height);
				path.lineTo(0, triangleWidth+triangleWidth/2);
				path.lineTo(triangleWidth,triangleWidth + triangleWidth);
				canvas.drawPath(path, paint);
			}
		}
	
	}
	
	public void setOnScaleFinish(OnScaleFinish onScaleFinish) {
		this.onScaleFinish = onScaleFinish;
	}
	
	
	/*缩放图片*/
	
	public static int calculateInSampleSize(BitmapFactory.Options options,
	        int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // 4000x3000 with a 1000x1000 target halves to 2000x1500, so it doubles once to 2 and stops
	    // at 750; an image already within the target returns 1. It is only called with both
	    // targets positive.
	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        
	     // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) >= reqHeight
	                && (halfWidth / inSampleSize) >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	    
	    return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmapFromResource(String pathName,
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass fills only outWidth and outHeight for calculateInSampleSize.
	    options.inJustDecodeBounds = true;
	    Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
	    if(bmp != null && !bmp.isRecycled()){
	    	bmp.recycle();
	    	System.gc();
	    }
	    	
	    // Calculate inSampleSize
	    if(reqWidth > 0 && reqHeight > 0){
	    	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    }

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // RGB_565 uses 2 bytes per pixel and no alpha, so a 2000x1500 decode takes about 6 MB
	    // instead of 12 MB; a missing or undecodable file returns null.
	    options.inPreferredConfig = Bitmap.Config.RGB_565;
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    
	    return BitmapFactory.decodeFile(pathName, options);
	}
	
}
