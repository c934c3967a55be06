/*
 * Lets the user pick the app background: one of 54 bundled entries in a two-column grid, a random
 * choice, or a gallery photo. The first two store a background key in preferences, set RESULT_OK
 * and close. A photo goes from the chooser to the crop screen. It is then decoded, EXIF-rotated,
 * scaled and center-cropped to the size of layoutBackground, and written as a PNG at the path
 * UtilManager gives, with the preference set to USER_BG. The board size is only known after the
 * first window focus, so a crop result that arrives earlier waits in pendingPhotoPath until then.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.container.BackgroundListAdapter;
import com.pelrivik.stopsmoking.container.MainListClickListener;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RealPathUtil;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.model.Common.BackgroundData;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BackgroundActivity extends BaseActivity
{
	Button				btnBack;
	Button				btnRandomBackground;
	Button				btnSelectBackground;
	RelativeLayout		layoutBackground;
	RecyclerView		listBG;


	BackgroundListAdapter bgListAdapter;
	GridLayoutManager		gridLayoutManager;

	Uri mCropImageUri;
	TextView textTitle;


	/**
	 * True until the first onWindowFocusChanged. While it is true the board size has not been
	 * read, so onActivityResult defers crop results instead of processing them.
	 */
	boolean isFirstLoading = true;
	// A crop result that arrived before the board was measured, saved once it is.
	String pendingPhotoPath = null;

	/**
	 * The decoded photo and its center-cropped copy are kept in fields so onDestroy can recycle
	 * them. resized stays null when the photo already matched the board.
	 */
	Bitmap resultBitmap = null;
	Bitmap resized = null;

	/**
	 * Board size in pixels, read from layoutBackground on first focus. These are static, so they
	 * are shared by every instance of this screen and stay zero until some instance has been
	 * focused. Zero makes getBitmapSize skip sampling.
	 */
	private static int	PAINTBOARD_WIDTH;
	private static int	PAINTBOARD_HEIGHT;


	/**
	 * Format codes for SaveBitmapToFileCache; a code other than these two writes no image data.
	 */
	private static final int PNG_TYPE = 1;
	private static final int JPEG_TYPE = 0;

	/**
	 * Request code for the gallery chooser. The result comes back to onActivityResult under this
	 * code.
	 */
	private static final int PICK_IMAGE_REQUEST_CODE = 1052;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_background );

		// The order matters: initView creates bgListAdapter, which loadBackgroundImage fills, and
		// the click listeners need the buttons found there.
		initView();
		setBtnClickListener();
		setImageAndDataFolderName();

		loadBackgroundImage();
	}

	@Override
	public void finish(){
		super.finish();
		// This runs after super.finish so the closing screen fades out. The back button, the back
		// key and each selection all call finish, so they all get this fade.
		overridePendingTransition( 0, R.anim.fade_out );
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Recycling frees pixel memory now rather than waiting for garbage collection. The fields
		// are nulled so a recycled bitmap is not used again.
		if(resultBitmap != null){
			resultBitmap.recycle();
			resultBitmap = null;
		}

		if(resized != null){
			resized.recycle();
			resized = null;
		}

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}






    ////////////////////////////////////////////////////////////////////////////////////////////
	/* 뷰 링크 & 이벤트 등록*/
	private void initView()
	{
		layoutBackground = findViewById(R.id.layoutBackground);
		btnBack = findViewById(R.id.btnBack);
		btnSelectBackground = findViewById(R.id.btnSelectBackground);
		btnRandomBackground = findViewById(R.id.btnRandomBackground);
		textTitle = findViewById(R.id.textTitle);
		MApp.getMAppContext().setNormalFontToView(textTitle);

		listBG = findViewById(R.id.listBG);
		gridLayoutManager = new GridLayoutManager( this, 2 );
		listBG.setLayoutManager( gridLayoutManager);

		// A tapped item stores "#BG" plus its bg_id (item 7 gives "#BG7"), then returns RESULT_OK
		// to the caller and closes.
		bgListAdapter = new BackgroundListAdapter( this, new MainListClickListener()
		{
			@Override
			public void onItemClick( int position, View view )
			{
				String selBG = "#BG" + bgListAdapter.getItem( position ).bg_id;
				MApp.getMAppContext().getDataManager().setPrefString( Definition.BACKGROUND, selBG );
				setResult(RESULT_OK);
				finish();
			}
		} );

		// Stable ids let RecyclerView keep item views across notifyDataSetChanged. This relies on
		// the adapter's item ids being stable.
		bgListAdapter.setHasStableIds( true );
		listBG.setAdapter( bgListAdapter );
	}

	private void setBtnClickListener()
	{
		btnBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );

		btnRandomBackground.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Stores the fixed key #BG_RANDOM instead of a numbered one.
				MApp.getMAppContext().getDataManager().setPrefString( Definition.BACKGROUND, "#BG_RANDOM" );
				setResult(RESULT_OK);
				finish();
			}
		} );

		btnSelectBackground.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				selectGallery();
			}
		} );
	}

	public void loadBackgroundImage(){
		bgListAdapter.clear();

		// i runs from 1 to 54, giving ids 1..54 and names lock_bg1 to lock_bg54. The adapter is
		// cleared first, so a repeated call does not duplicate entries.
		for(int i=1;i<55;i++){
			String icon_name = "lock_bg" + i;

			BackgroundData item = new BackgroundData();
			item.bg_id = i;
			item.bg_name = icon_name;

			bgListAdapter.addData( item );
		}

		bgListAdapter.notifyDataSetChanged();
	}

	/**
	 * Makes sure the background folder exists.
	 */
	public void setImageAndDataFolderName() {

		// The folder must exist before a background file is written into it.
		String dir1 = UtilManager.getInstance().getBGFolderPath(this);
		File folder = new File(dir1);

		//Create if it doesn't exist
		if (!folder.isDirectory()) {
			// File.mkdir creates only the last directory of the path.
			folder.mkdir();
		}
	}


	private void selectGallery(){
		// Opens a chooser limited to image types.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.add_image_select)), PICK_IMAGE_REQUEST_CODE);
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );

		// Only the first focus change reads the size, since the layout has been measured by then;
		// later focus changes keep these values. A crop result stored before this point is
		// processed now.
		if (isFirstLoading) {
			isFirstLoading = false;
			PAINTBOARD_WIDTH = layoutBackground.getWidth();
			PAINTBOARD_HEIGHT = layoutBackground.getHeight();
			if (pendingPhotoPath != null) resizeAndSavePhotoImg(pendingPhotoPath);
		}
	}

	/**
	 *
	 * 회전,반전된 이미지 조정해주기 위함
	 */
	public synchronized static int GetExifOrientation( String src_filename ){
		// Returns 90, 180 or 270 for the matching EXIF rotation tags. Any other tag value, a
		// missing tag (-1) or an unreadable file gives 0.
		int degree = 0;

		ExifInterface exif = null;

		try{
			exif = new ExifInterface( src_filename );
		}catch( IOException ex ){
			ex.printStackTrace();
		}

		if( exif != null ){
			int ori = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, -1 );

			if( ori != -1 ){
				if( ori == ExifInterface.ORIENTATION_ROTATE_90 ){
					degree = 90;
				}else if( ori == ExifInterface.ORIENTATION_ROTATE_180 ){
					degree = 180;
				}else if( ori == ExifInterface.ORIENTATION_ROTATE_270 ){
					degree = 270;
				}
			}
		}

		return degree;
	}

	public synchronized static Bitmap GetRotatedBitmap( Bitmap src_bitmap, int rotate_degree ){
		Bitmap ret_bitmap = src_bitmap;

		// Rotates around the bitmap's center. With a matrix, createBitmap sizes the result to the
		// rotated bounds, so a 2000x1500 image at 90 degrees becomes 1500x2000. The source is
		// recycled when a new bitmap is made, so callers must use only the returned one.
		if( rotate_degree != 0 && src_bitmap != null ){
			Matrix m = new Matrix();
			m.setRotate( rotate_degree, (float) src_bitmap.getWidth() / 2.0f, (float) src_bitmap.getHeight() / 2.0f );

			try{
				Bitmap nbmp2 = Bitmap.createBitmap(
						src_bitmap,
						0,
						0,
						src_bitmap.getWidth(),
						src_bitmap.getHeight(),
						m,
						true);

				if( src_bitmap != nbmp2 ){
					src_bitmap.recycle();
					ret_bitmap = nbmp2;
				}
			}catch( OutOfMemoryError ex ){
				// keep the unrotated bitmap
			}
		}

		return ret_bitmap;
	}

	/**
	 * Resizing image for memory issue
	 */
	public BitmapFactory.Options getBitmapSize(BitmapFactory.Options bitmapOptions) {

		// Without a board size no sampling is done and the full image is decoded.
		if (PAINTBOARD_WIDTH == 0 || PAINTBOARD_HEIGHT == 0) {
			bitmapOptions.inSampleSize = 1;
			bitmapOptions.inJustDecodeBounds = false;
			return bitmapOptions;
		}

		// Height or width is chosen by which one differs more from the board. Example: for a
		// 3000x4000 (w x h) photo on a 1080x1920 board, |4000-1920|=2080 beats |3000-1080|=1920,
		// so height decides.
		Boolean scaleByHeight = Math.abs(bitmapOptions.outHeight - PAINTBOARD_HEIGHT) >= Math.abs(bitmapOptions.outWidth - PAINTBOARD_WIDTH);
		// Images with width times height times 2 below 16384 keep the default sample size.
		if (bitmapOptions.outHeight * bitmapOptions.outWidth * 2 >= 16384) {
			// Largest power of 2 not above the size ratio, so the decoded image stays at least the target size
			double sampleSize = scaleByHeight
					? bitmapOptions.outHeight / PAINTBOARD_HEIGHT
					: bitmapOptions.outWidth / PAINTBOARD_WIDTH;
			// The division is done on integers before widening, so 4000/1920 gives 2; log2(2)=1
			// and inSampleSize becomes 2, which decodes 1500x2000. A ratio of 0, for an image
			// smaller than the board, gives 2^-infinity = 0, which BitmapFactory treats as 1.
			bitmapOptions.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
		}

		bitmapOptions.inJustDecodeBounds = false;
		// A 16 KB scratch buffer for the decoder.
		bitmapOptions.inTempStorage = new byte[ 16 * 1024 ];
		return bitmapOptions;
	}

	/**
	 * Scale and center-crop the image to the board size, then save it as the user background
	 */
	public void resizeAndSavePhotoImg(String path) {
		Bitmap prevBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// The first pass only fills outWidth and outHeight and returns null. The second pass
		// decodes with the sample size derived from them.
		resultBitmap = BitmapFactory.decodeFile(path, options);
		resultBitmap = BitmapFactory.decodeFile(path, getBitmapSize(options));

		// Rotation is applied before the scale factors are computed, so they use the upright width
		// and height.
		int degrees = GetExifOrientation( path );
		resultBitmap = GetRotatedBitmap( resultBitmap, degrees );

		// These are the factors each side needs to reach the board. The larger one is used, so the
		// scaled image covers the board in both directions.
		float scale_width = (float) PAINTBOARD_WIDTH / resultBitmap.getWidth();
		float scale_height = (float) PAINTBOARD_HEIGHT / resultBitmap.getHeight();

		// The source file is deleted once it is decoded. Any earlier saved background is removed
		// before the new one is written to the same path.
		File file = new File(path);
		file.delete();

		String imgFile = UtilManager.getInstance().getBGFilePath(this);
		File imgFile_file = new File(imgFile);
		if(imgFile_file.exists()){
			UtilManager.ELog("BGActivity", imgFile+"=Delete()");
			imgFile_file.delete();
		}


		// Both factors equal to 1 means the image already has the board size, so it is saved
		// without cropping.
		if (scale_width == 1 && scale_height == 1) {
			SaveBitmapToFileCache(resultBitmap, imgFile, 100, PNG_TYPE);
		} else {
			int	output_width = 0;
			int output_height = 0;

			// When the width factor is larger, the image is scaled to the board width and the
			// extra height is trimmed evenly from top and bottom.
			if (scale_width > scale_height) {
				output_height = (int) ( resultBitmap.getHeight() * scale_width );
				prevBitmap = Bitmap.createScaledBitmap( resultBitmap, PAINTBOARD_WIDTH, output_height, true );

				output_height = ( output_height - PAINTBOARD_HEIGHT ) / 2;
				output_width = 0;

			} else {
				// Otherwise it is scaled to the board height and trimmed left and right. Example:
				// a 1500x2000 image on 1080x1920 gives scale_height 0.96, so it is scaled to
				// 1440x1920 and cropped from x=(1440-1080)/2=180.
				output_width = (int) ( resultBitmap.getWidth() * scale_height );
				prevBitmap = Bitmap.createScaledBitmap( resultBitmap, output_width, PAINTBOARD_HEIGHT, true );

				output_width = (int) ( output_width - PAINTBOARD_WIDTH ) / 2;
				output_height = 0;
			}

			//resized is Resized bitmap
			resized = Bitmap.createBitmap( prevBitmap, output_width, output_height, PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT );

			//Save cached
			SaveBitmapToFileCache(resized, imgFile, 100, PNG_TYPE);

			// prevBitmap is only an intermediate. resultBitmap and resized stay in fields for
			// onDestroy.
			if( prevBitmap != null ){
				prevBitmap.recycle();
			}
		}

		// Marks the user photo as the chosen background, in place of a #BG key.
		MApp.getMAppContext().getDataManager().setPrefString( Definition.BACKGROUND, "USER_BG" );
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * saving the resized bitmap
	 */
	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, int quality, int type) {
		int mCompressQuality;
		UtilManager.ELog("BGActivity", strFilePath);
		File fileCacheItem = new File( strFilePath );

		mCompressQuality = quality;

		OutputStream out = null;
		try {
			// createNewFile leaves an existing file alone and the stream truncates it. Any
			// exception is only logged and the stream is closed in finally. For PNG, compress
			// ignores the quality value.
			fileCacheItem.createNewFile();
			out = new FileOutputStream( fileCacheItem );

			if( type == JPEG_TYPE )
				bitmap.compress( Bitmap.CompressFormat.JPEG, mCompressQuality, out );
			else if( type == PNG_TYPE )
				bitmap.compress( Bitmap.CompressFormat.PNG, mCompressQuality, out );

			out.flush();
		} catch( Exception error ) {
			error.printStackTrace();
		} finally {
			try {
				if( out != null ) out.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
	}

	private void startCropImageActivity(Uri imageUri) {
		// The crop frame uses the board's aspect ratio, so the crop output needs little trimming
		// in resizeAndSavePhotoImg. It is written as JPEG at quality 80.
		CropImage.activity(imageUri)
				.setAspectRatio(PAINTBOARD_WIDTH, PAINTBOARD_HEIGHT)
				.setOutputCompressQuality(80)
				.setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
				.start(this);
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// 201 is the permission request sent from onActivityResult. The crop starts only if an
		// image URI was stored and the first permission was granted.
		if( requestCode == 201 ) {
			if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCropImageActivity(mCropImageUri);
			} else {
				Toast.makeText(this, R.string.add_image_permission_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Results under code 200 are resolved with CropImage.getPickImageResultUri and then take
		// the same permission-or-crop path as a gallery pick.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(this, intent);
			if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) { // required permissions?
				mCropImageUri = imageUri;
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
			} else {
				startCropImageActivity(imageUri);
			}
		} else if (requestCode == 203) {
			// 203 carries the crop screen's result. On success the cropped URI is turned into a
			// file path for decoding.
			CropImage.ActivityResult result = CropImage.getActivityResult(intent);
			if (resultCode == RESULT_OK) {
				Uri resultUri = result.getUri();
				String realPath = RealPathUtil.getRealPath(this, resultUri);
				UtilManager.ELog("BackgroundActivity", "getRealPath:" + realPath);
				// A screen recreated while the cropper was open gets the result before its first
				// focus, when the board has no size yet.
				if (isFirstLoading) pendingPhotoPath = realPath;
				else resizeAndSavePhotoImg(realPath);

			} else if (resultCode == 204) {
				// 204 is the crop error result. The error is fetched, but only a toast is shown.
				Exception error = result.getError();
				Toast.makeText(this, R.string.add_image_loading_filed, Toast.LENGTH_SHORT).show();
			}
		}


		// Only a successful gallery pick gets past this point; the crop branches above have
		// already run.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == PICK_IMAGE_REQUEST_CODE) {
			Uri imageUri = intent.getData();
			// A result without a data URI cannot be cropped.
			if (imageUri == null) {
				Toast.makeText(this, R.string.add_image_loading_filed, Toast.LENGTH_SHORT).show();
				return;
			} else  if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
				mCropImageUri = imageUri;
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
			} else {
				startCropImageActivity(imageUri);
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// The back key goes through finish so it gets the same fade-out as the back button.
		if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ){
			finish();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}
}
