/*
 * Full-screen camera screen that shows a live preview and returns a captured photo to the activity
 * that started it. onCreate builds the layout and adds a SurfaceView. The view's holder callback
 * opens the camera chosen by isBackCamera, starts the preview, and releases the camera when the
 * surface goes away. switchCamera flips that flag and replaces the SurfaceView, so the callback
 * reopens the other lens. The shutter button and the camera key call takePhoto, whose picture
 * callback writes the JPEG bytes to a file and finishes with that file's Uri as RESULT_OK data.
 * resetCameraFrame runs on resume and after each switch to size the preview and the bottom bar.
 */
package com.brinedor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Test118.NativeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.ad.ApplicationState;
import com.brinedor.ad.FotoAdMediationDB;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.R;
import unnamed.BitmapConfigHelper;
import unnamed.DensityUtil;

public class FotoCameraActivity extends Activity  {
	
	/**
	 * Starts the analytics session with the ID looked up for this app, then clears the
	 * interstitial flag before checkAppStateAfterOnStart runs, so that call sees the flag as
	 * false.
	 */
	protected void onStart() {
		super.onStart();
    	
		//flurry
		FlurryAgent.onStartSession(this, FotoAdMediationDB.getFlurryID(this));
		
		ApplicationState.setIsNeedInterstitialAd(false);
		
    	ApplicationState.checkAppStateAfterOnStart(this);
    }
    
    protected void onStop() {
    	super.onStop();
    	
    	//flurry
		FlurryAgent.onEndSession(this);
		
    	ApplicationState.checkAppStateAfterOnStop(this);
    }
	
	@Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the preview gets its
        // 4:3 size once the activity is visible.
        resetCameraFrame(4, 3);
           
    }
	/**
	 * Filled from the open camera each time the surface changes.
	 */
	private Camera.Parameters parameters = null;
	
	private SurfaceView surfaceView;
	/**
	 * The open device. It is set in surfaceCreated and released and nulled in surfaceDestroyed, so
	 * takePhoto and the camera key check it for null.
	 */
	private Camera camera;
	
	private FrameLayout bottomLayout;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        
		setContentView(R.layout.activity_foto_camera);
		
		bottomLayout = (FrameLayout) findViewById(R.id.buttonLayout);
        
        // Added after setContentView, so the preview is placed above the inflated layout in the
        // content frame.
        addNewSurfaceView();
        
        ((ImageView) findViewById(R.id.btn_back) ).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        
        ImageView btn_switch_cam = ((ImageView) findViewById(R.id.btn_switch) );
        btn_switch_cam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchCamera();
			}
		});
        
		// With one camera or none there is nothing to switch to, so the button is hidden but keeps
		// its space.
		if (Camera.getNumberOfCameras() <= 1) {
			 btn_switch_cam.setVisibility(View.INVISIBLE);
		}
         
        ((ImageView) findViewById(R.id.btn_camera) ).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
    }
    
    /**
     * Each call makes a fresh surface. Its callback opens the camera only once the surface exists.
     * The 300dp square size holds only until resetCameraFrame replaces the layout params.
     */
    private void addNewSurfaceView(){
    	surfaceView = new SurfaceView(this);
    	surfaceView.getHolder().setFixedSize(176, 144); // 预览大小设置  
    	surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮  
    	surfaceView.getHolder().addCallback(surfaceCallback);
    	
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtil.dpToPx(this,300), DensityUtil.dpToPx(this,300),Gravity.LEFT | Gravity.TOP);
    	lp.leftMargin = 0;
    	
    	this.addContentView(surfaceView,lp);
    }
    
    
    private void switchCamera(){
    	// The flag is flipped first because surfaceCreated on the new view reads it to choose
    	// which lens to open.
    	isBackCamera = !isBackCamera;
    	
    	
    	
        FrameLayout parent = (FrameLayout) surfaceView.getParent();
		if (parent != null) {
			// Removing the old view destroys its surface, so surfaceDestroyed releases the current
			// camera and the new surface can open the other one.
			parent.removeView(surfaceView);
		}
		
		 surfaceView = null;
		
		addNewSurfaceView();
		
		resetCameraFrame(4,3);
    }

	/**
	 * true selects the back-facing lens. It is read when a surface is created and when a picture
	 * is processed.
	 */
	private boolean isBackCamera = true;
	private Camera getCurCamera(boolean isBack){
		return isBack?getBackCamera():getFrontCamera();
	}
	
	/**
	 * Opens the first back-facing camera by index and returns null if there is none. Camera.open
	 * can throw if the device is busy; surfaceCreated catches that.
	 */
	private Camera	getBackCamera(){
		Camera c =null;
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				c = Camera.open(i);
				break;
			}
		}
		return c;
	}
	
	private Camera	getFrontCamera(){
		Camera c =null;
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				c = Camera.open(i);
				break;
			}
		}
		return c;
	}
	
    /**
     * Sizes the preview to the given aspect ratio and gives the rest of the
     * screen height (at least 85dp) to the bottom layout.
     */
    private void resetCameraFrame(int widthRatio, int heightRatio)  
    {
    	
    	// A zero ratio would divide by zero, so the layout is left unchanged.
    	if(widthRatio==0 || heightRatio == 0){
    		return;
    	}
    	int defaultBottomHeight = DensityUtil.dpToPx(this,85);
    	int defaultTopHeight = 0;
    	
        int frameWidth = getResources().getDisplayMetrics().widthPixels;  
        int frameHeight = getResources().getDisplayMetrics().heightPixels;
        int restSpace = frameHeight - defaultTopHeight; 
        // Height is width times widthRatio/heightRatio. With 4:3 on a 1080-pixel-wide screen, the
        // preview is 1080*4/3 = 1440 pixels tall.
        int actualCameraFrameHeight = (int) (frameWidth * (((float)widthRatio) /heightRatio ));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(frameWidth,actualCameraFrameHeight,Gravity.LEFT | Gravity.TOP);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        if(surfaceView!=null)
        surfaceView.setLayoutParams(lp);
        
		// The bottom bar takes what is left below the preview, but never less than 85dp. A
		// 1920-pixel screen with a 1440 preview leaves 480. A preview taller than the screen gives
		// a negative value, which is raised to 85dp.
		int defaultY = restSpace - actualCameraFrameHeight;
		if (defaultY < defaultBottomHeight) {
			defaultY = defaultBottomHeight;
		}
        
        FrameLayout.LayoutParams bottomLayoutLp = (FrameLayout.LayoutParams)bottomLayout.getLayoutParams();
        bottomLayoutLp.height = defaultY;
        bottomLayout.setLayoutParams(bottomLayoutLp);
       
    }
    
    private void takePhoto(){
    	if( camera != null){
			try {
				// takePicture throws RuntimeException when capture cannot start; the error is only
				// logged and the activity stays open.
				camera.takePicture(null, null, pictureCallback);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
				// A repeat count of 0 means holding the key takes only one picture; the event
				// is consumed here and does not reach the default handling.
				if ( camera != null && event.getRepeatCount() == 0) {
					takePhoto();
				}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Passed to takePicture as the JPEG callback, so fileData holds the compressed picture.
	 */
	private PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] fileData, Camera camera)
        {
            try {
               // true writes the bytes unchanged. If uriFromData caught an error, the result
               // carries a null Uri, but the activity still finishes with RESULT_OK.
               Uri uri =  uriFromData(fileData,true);
               Intent intent = new Intent();
        		
				intent.setData(uri);
				setResult(Activity.RESULT_OK, intent);
				
				finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    };
    
    
    private Uri uriFromData(byte[] data,boolean droidsnect){
 	   Uri uri = null;
 	   try {
 		   // The path is always the same, so each capture overwrites the previous one. If the
 		   // directory cannot be made, opening the stream throws and the method returns null.
 		   File dirPath = new File (Environment.getExternalStorageDirectory().getPath() + "/.tmp/");
 		   dirPath.mkdirs();
 		   
 		   File imgFile = new File ( dirPath,"capture.jpg");
 		   if (droidsnect) {
 			   FileOutputStream fos;
             fos = new FileOutputStream(imgFile);
             try {
                 fos.write(data);
             } finally {
                 fos.close();
             }
		} else {
			// Picks a decode bound from orientation and screen size. Portrait gives 300 below 300
			// and 640 otherwise. Landscape gives 800 below 900, 960 below 1200, and 1280 above
			// that.
			int actualWidth = 1280;
			int orientation = DensityUtil.getScreenOrientation();
			int size = DensityUtil.getScreenSize();
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {

				if (size < 300) {
					actualWidth = 300;
				} else if (size < 600) {
					actualWidth = 640;
				} else {
					actualWidth = 640;
				}
			} else {

				if (size < 900) {
					actualWidth = 800;
				} else if (size < 1200) {
					actualWidth = 960;
				} else {
					actualWidth = 1280;
				}
			}

			Bitmap tcFixBmp = BitmapConfigHelper.decodeSampledBitmap(data,data,
					actualWidth, actualWidth);
			
			Matrix matrix = new Matrix();
			boolean fontCamera = false;
			if(!isBackCamera){
				fontCamera = true;
			}
			// Rotates by the lens's mounting orientation and then, for the front lens only,
			// mirrors the image horizontally.
			matrix.postRotate(getPictureDeltaDegree(fontCamera, FotoCameraActivity.this));
			
			if (!isBackCamera) {
				matrix.postScale(-1f, 1f);
			}
			
			
			Bitmap bitmap = Bitmap.createBitmap(tcFixBmp, 0, 0, tcFixBmp.getWidth(), tcFixBmp.getHeight(),matrix, true);
			
			
			NativeView.a(bitmap, imgFile.getAbsolutePath(),100);
		}
 		   

 		   // Reached only if nothing above threw; otherwise uri stays null.
 		   uri = Uri.fromFile(imgFile);
 	   
 	   } catch (Throwable e) {
 		  
 		   e.printStackTrace();
 	   }
 	  	   
 	    return uri;
    }
    
 	// 返回所选摄像头的图像旋转角度
 	public static int getPictureDeltaDegree(boolean isfrontCamera, Context context) {
 		// Returns the orientation of the first camera facing the requested way. If none matches,
 		// cameraInfo still holds the last camera checked. With no cameras it is the default
 		// CameraInfo, whose orientation is 0. Either way, the initial 90 is overwritten.
 		int result = 90;
 		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
 		
 		int numberOfCameras = Camera.getNumberOfCameras();
 		
 		int cameraType  = isfrontCamera? Camera.CameraInfo.CAMERA_FACING_FRONT:Camera.CameraInfo.CAMERA_FACING_BACK ;
 		
 		for (int i = 0; i < numberOfCameras; i++) {
 			Camera.getCameraInfo(i, cameraInfo);
 			if (cameraInfo.facing == cameraType) {
 				
 				break;
 			}
 		}
 		result  = cameraInfo.orientation;
 		
 		return result;
 	} 
       
    
    
 	// 加载摄像头显示在屏幕上
 	private Callback surfaceCallback = new Callback() { 

 		@Override
 		public void surfaceCreated(SurfaceHolder holder) {
 			try {
 				
 				// If no lens faces the chosen way, this is null and the next line throws. The
 				// error is only logged, so there is no preview and takePhoto does nothing.
 				camera = getCurCamera(isBackCamera);
 				
 				camera.setPreviewDisplay(holder); // 通过SurfaceView显示取景画面
 				camera.setDisplayOrientation(getPreviewDegree(FotoCameraActivity.this)); // 这不是保存照片的方法度数哦~~
 				camera.startPreview();
 			} catch (Throwable e) {
 				e.printStackTrace();
 			}
 		}

 		// 设置预览参数（未应用到camera）
 		@Override
 		public void surfaceChanged(SurfaceHolder holder, int format, int width,
 				int height) {
 			try {

 				// If the camera failed to open, camera is null here and the exception is only
 				// logged.
 				parameters = camera.getParameters();

 				parameters.setPictureFormat(ImageFormat.JPEG); // 设置格式
 				parameters.setPreviewSize(width, height); // 设置预览大小
 				parameters.setPreviewFrameRate(5); // 每秒5帧
 			
 				parameters.setPictureSize(width, height);
 				parameters.setJpegQuality(80);

 			} catch (Throwable e) {
 				e.printStackTrace();
 			}

 		}

 		@Override
 		public void surfaceDestroyed(SurfaceHolder holder) {
 			if (camera != null) {
			    // Releasing here frees the lens for the next surfaceCreated, after a switch or
			    // when the activity comes back. Nulling it makes takePhoto skip capture in the
			    // meantime.
			    camera.release(); // 记得释放camera，方便其他应用调用
			    camera = null;
			}
 		}
 	};
 	
 	 //完成对照片摄像头预览的旋转
   	public static int getPreviewDegree(Activity activity) {
           // 获得手机的方向
           
           int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
           // Maps display rotation to preview angle: natural gives 90, 90 gives 0, 180 gives 270,
           // and 270 gives 180. Any other value leaves 0.
           int degree = 0;
           // 根据手机的方向计算相机预览画面应该选择的角度
           switch (rotation) {
               case Surface.ROTATION_0:
                   degree = 90;
                   break;
               case Surface.ROTATION_90:
                   degree = 0;
                   break;
               case Surface.ROTATION_180:
                   degree = 270;
                   break;
               case Surface.ROTATION_270:
                   degree = 180;
                   break;
           }
           return degree;
       }
   
}
