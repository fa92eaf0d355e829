/*
 * Shows the logged-in user's profile header (avatar, background, name, editable signature) above a
 * pull-to-refresh, auto-loading list of that user's posts, fetched 20 per page. initData and
 * getData both request the person info and page 0 of the list; mineListListener appends each page
 * to topicList, which MineAdapter holds by reference, and pull-up asks for the next page until
 * totalPageCount is passed. Tapping the header row opens a dialog to take a background from the
 * custom camera (request 10) or from the gallery (request 20, then the system crop at request 30);
 * the resulting file is put into files under "background" and posted through ImageUploader. The
 * signature is sent when the keyboard's Done action fires, and a request-1000 result or an
 * EventBus event whose what is -1 reloads everything.
 */
package com.lm.robin.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bm.corelibs.http.VolleyErrorHelper;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.corelibs.utils.ViewHolder;
import com.bm.corelibs.views.AutoLoadingListView;
import com.bm.corelibs.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.BitmapUtils;
import com.lm.robin.R;
import com.lm.robin.activity.BaseFragment;
import com.lm.robin.activity.MainActivity;
import com.lm.robin.activity.UseCameraActivity;
import com.lm.robin.activity.circle.OthersInformationActivity;
import com.lm.robin.activity.dynamic.CardDetailActivity;
import com.lm.robin.activity.dynamic.PraiseListActivity;
import com.lm.robin.activity.setting.MessagesActivity;
import com.lm.robin.activity.setting.PersonInfoActivity;
import com.lm.robin.activity.setting.SettingActivity;
import com.lm.robin.bean.BaseData;
import com.lm.robin.bean.JoinDetails;
import com.lm.robin.bean.MsgEvent;
import com.lm.robin.logics.DynamicManager;
import com.lm.robin.logics.LoginManager;
import com.lm.robin.logics.MineManager;
import com.lm.robin.util.CalendarUtil;
import com.lm.robin.util.DistanceUtil;
import com.lm.robin.util.ImageUploader;
import com.lm.robin.util.NetUtils;
import com.lm.robin.views.NavigationBar;
import com.lm.robin.views.NoScrollingBlankGridView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the header views and the photo dialog buttons, as the upload
 * result target, and as the list's pull listener; onClick tells these callers apart by view id.
 */
@SuppressLint("Recycle")
public class MineFragment extends BaseFragment implements ImageUploader.OnResultOk,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private CircleImageView mine_head;
	private ImageView mine_bg;
	private Context context;
	private BitmapUtils bitmapUtils;
	private Dialog dialog;
	/**
	 * The file written from the cropped bitmap at request 30; the same file is then loaded by
	 * Picasso as the new background.
	 */
	File cropFile;
	private Intent intent;
	private ImageUploader imageUploader;

	private NavigationBar bar;

	private AutoLoadingListView lv_topic;
	private MineAdapter mineAdapter;
	/**
	 * Index of the last requested list page; the first request sends "0", so each pull-up moves it
	 * to 1, 2, ... and compares it with totalPageCount.
	 */
	private int pageNo;
	/**
	 * Set from page.pageCount on each successful list response; it stays 0 until one arrives, so a
	 * pull-up before then goes straight to onAllPageLoaded.
	 */
	private int totalPageCount;

	private EditText mine_desc;
	private ImageView mine_head_set;
	private TextView left_num;
	RelativeLayout mine_head_img;
	private RelativeLayout rl_mine;
	private TextView mine_name;
	private String uid;

	private MineManager mineManager;
	/**
	 * Static so that the static nested MineAdapter can send praise toggles through it; it is
	 * assigned in initData, so a praise tap needs initData to have run.
	 */
	private static DynamicManager dynamicManager;

	/**
	 * The same list instance is handed to MineAdapter, so clear and addAll here change what the
	 * adapter shows once notifyDataSetChanged is called.
	 */
	private List<JoinDetails> topicList = new ArrayList<JoinDetails>();
	/**
	 * The gallery image, compressed and saved, because the crop activity is given a file Uri as
	 * its input.
	 */
	private File photoFile;
	private File imageFile;

	// 相机图片解码时的最大边长
	final int IMAGE_MAX_SIZE = 1024;

	/**
	 * Ends both the bottom loading state and the pull-down refresh indicator; the list listener
	 * posts it through mHandler on success and on error.
	 */
	private Runnable refreshCompleted = new Runnable() {

		@Override
		public void run() {
			lv_topic.OnLoadingFinished();
			lv_topic.onRefreshComplete();
		}
	};

	/**
	 * Upload map from part name to file; only the "background" key is put here, so each new pick
	 * replaces the previous file, and the map is never cleared.
	 */
	private Map<String, File> files = new LinkedHashMap<String, File>();

	/**
	 * Handles every page of the post list. A success appends to topicList rather than replacing
	 * it, so callers clear the list before asking for page 0 again.
	 */
	BaseLogic.NListener<BaseData> mineListListener = new BaseLogic.NListener<BaseData>() {
		@Override
		public void onResponse(BaseData responseObj) {
			mLoadingDialog.dismiss();
			mHandler.post(refreshCompleted);
			// Status 1 is success; any other status shows the server message and leaves the list
			// as it was.
			if (responseObj.status == 1) {
				if (responseObj.data != null) {
					topicList.addAll(responseObj.data.JoinDetails);
					mineAdapter.notifyDataSetChanged();
				}
				if (responseObj.page != null) {
					// Keeping the latest page count lets onPullUpToRefresh decide whether another
					// request is needed.
					totalPageCount = responseObj.page.pageCount;
				}
			} else {
				Toast.makeText(mActivity, responseObj.msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			mLoadingDialog.dismiss();
			mHandler.post(refreshCompleted);
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			// Also called directly by onPullUpToRefresh once pageNo passes totalPageCount; loading
			// stays disabled until getData re-enables it.
			mLoadingDialog.dismiss();
			lv_topic.disableLoading();
		}
	};

	/**
	 * Fills the header from PersonDetails and stores the signature in LoginManager, so the next
	 * initData can show it before the network answers.
	 */
	BaseLogic.NListener<BaseData> personInfoListener = new BaseLogic.NListener<BaseData>() {
		@Override
		public void onResponse(BaseData responseObj) {
			mLoadingDialog.dismiss();
			if (responseObj.status == 1) {
				if (responseObj.data != null) {
					// The avatar is resized to 50dp square; both images show local drawables while
					// loading and on failure.
					Picasso.with(mActivity)
							.load(responseObj.data.PersonDetails.touxiang_Url)
							.resize(Tools.dip2px(mActivity, 50),
									Tools.dip2px(mActivity, 50))
							.placeholder(R.drawable.headicon)
							.error(R.drawable.headicon).into(mine_head);
					Picasso.with(mActivity)
							.load(responseObj.data.PersonDetails.background_Url)
							.error(R.drawable.bg).placeholder(R.drawable.bg)
							.into(mine_bg);
					mine_name.setText(responseObj.data.PersonDetails.userName);
					mine_desc.setText(responseObj.data.PersonDetails.signature);
					LoginManager.getInstance(context).setSignature(
							responseObj.data.PersonDetails.signature);
				}
			} else {
				Toast.makeText(mActivity, responseObj.msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			mLoadingDialog.dismiss();
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			mLoadingDialog.dismiss();
		}
	};

	/**
	 * Response to alterSignature: the field is set to the server's stored content, which replaces
	 * whatever was typed, and that content is also cached in LoginManager.
	 */
	BaseLogic.NListener<BaseData> signatureListener = new BaseLogic.NListener<BaseData>() {
		@Override
		public void onResponse(BaseData responseObj) {
			mLoadingDialog.dismiss();
			if (responseObj.status == 1) {
				if (responseObj.data != null) {
					mine_desc.setText(responseObj.data.Signature.content);
					LoginManager.getInstance(context).setSignature(
							responseObj.data.Signature.content);
				}
			} else {
				Toast.makeText(mActivity, responseObj.msg, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onErrResponse(VolleyError error) {
			mLoadingDialog.dismiss();
			// Unlike the other two listeners, a network failure here is reported to the user with
			// a toast.
			Toast.makeText(mActivity, "网络连接错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAllPageLoaded(int nowPage, int totalPage) {
			mLoadingDialog.dismiss();
		}
	};

	@Override
	public View initView(LayoutInflater inflater) {
		// context is only the hosting activity under another name; both are used interchangeably
		// below.
		context = mActivity;
		View view = inflater.inflate(R.layout.fragment_mine, null);
		lv_topic = (AutoLoadingListView) view.findViewById(R.id.lv_topic);
		// The profile block is inflated separately and added as a list header, so it scrolls
		// together with the posts; all header widgets are looked up in headView, not in the root
		// view.
		View headView = inflater.inflate(R.layout.item_minefragment, null);

		mine_bg = (ImageView) headView.findViewById(R.id.iv_mine_bg);

		bar = (NavigationBar) headView.findViewById(R.id.navi);

		mine_head_img = (RelativeLayout) headView
				.findViewById(R.id.mine_head_img);
		mine_head = (CircleImageView) headView.findViewById(R.id.mine_head);

		mine_head_set = (ImageView) headView.findViewById(R.id.mine_head_set);
		mine_name = (TextView) headView.findViewById(R.id.mine_name);
		mine_desc = (EditText) headView.findViewById(R.id.mine_desc);
		left_num = (TextView) headView.findViewById(R.id.left_num);
		rl_mine = (RelativeLayout) headView.findViewById(R.id.rl_mine);
		// On older platform versions ListView accepts header views only before setAdapter, which
		// initData calls later.
		lv_topic.getRefreshableView().addHeaderView(headView);
		return view;
	}

	/**
	 * Creates the adapter, uploader and managers, then starts the two network requests behind a
	 * loading dialog that the listeners dismiss. It also runs again when PersonInfoActivity
	 * returns result code 1, building new objects each time.
	 */
	@Override
	public void initData() {

		mineAdapter = new MineAdapter(this.getActivity(), topicList);
		lv_topic.setAdapter(mineAdapter);
		lv_topic.enablePullDownToRefresh();

		// 图片压缩，上传
		imageUploader = new ImageUploader(mActivity);

		bitmapUtils = new BitmapUtils(mActivity);

		mLoadingDialog.show();

		// Assigning the static field here gives MineAdapter its manager; a later initData replaces
		// it for every adapter instance.
		dynamicManager = new DynamicManager(context);
		mineManager = new MineManager(mActivity);

		uid = LoginManager.getInstance(context).getUid();
		// The cached signature is shown at once; personInfoListener overwrites it when the profile
		// arrives.
		if (!TextUtils.isEmpty(LoginManager.getInstance(context)
				.getSignature())) {
			mine_desc.setText(LoginManager.getInstance(context).getSignature());
		} else {
			mine_desc.setText("");
		}
		mineManager.getPersonInfo(uid, personInfoListener);
		// Cleared before asking for page 0 because the list listener only appends.
		topicList.clear();
		mineManager.getMineList("0", "20", uid, mineListListener);
	}

	private void getMineCache() {
	}

	@Override
	public void setOnLisenter() {
		bar.setTransparentBackground();
		bar.hideBack();
		bar.setTitle("我的");
		bar.setOnMessageClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到消息
				Intent intent = new Intent(getActivity(), MessagesActivity.class);
				startActivity(intent);
			}
		});

		bar.setOnSettingClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到设置
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
		mine_head_img.setOnClickListener(this);
		mine_name.setOnClickListener(this);

		mine_desc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the signature's current length in chars, e.g. "12" for twelve characters,
				// on every change including the setText calls from the listeners.
				left_num.setText("" + s.toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		rl_mine.setOnClickListener(this);
		imageUploader.setOnResultOkListener(this);
		lv_topic.setOnRefreshListener(this);
		mine_desc
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the Done action hides the keyboard and sends the signature;
						// returning false leaves the editor's default handling of the action in
						// place.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							mLoadingDialog.show();
							// The text is trimmed before sending, so leading and trailing spaces
							// never reach the server.
							mineManager.alterSignature(uid, mine_desc.getText()
									.toString().trim(), signatureListener);
						}
						return false;
					}
				});

	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm
				.beginTransaction();
		switch (v.getId()) {
		// Request 10: the custom camera activity hands back the saved image path as the
		// "image_path" extra.
		case R.id.btn_takephoto1:
			// 拍照
			Intent intent = new Intent(mActivity, UseCameraActivity.class);
			startActivityForResult(intent, 10);
			// These three buttons exist only in the dialog built by DisplayPhoto, so dialog has
			// been assigned whenever they are clicked.
			dialog.dismiss();

			break;

		case R.id.btn_takephoto2:
			// 从相册中选择
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request 20: pick from the gallery; the chosen image is then passed on to cropping.
			startActivityForResult(galleryIntent, 20);
			dialog.dismiss();
			break;

		case R.id.btn_takephoto_cancel:
			// 取消
			dialog.dismiss();
			break;
		case R.id.rl_mine:
			// 弹出选择图片的对话框
			DisplayPhoto(mActivity);
			break;
		case R.id.mine_head_img:
			// 个人信息
			this.intent = new Intent(getActivity(), PersonInfoActivity.class);
			// Request 1: a result code of 1 from the personal info screen makes onActivityResult
			// run initData again.
			startActivityForResult(this.intent, 1);
			break;
		}

		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1:
			if (resultCode == 1) {
				initData();
			}
		case 10:
			if (resultCode == Activity.RESULT_OK) {
				// 从自定义相机取到照片
				String path = data.getStringExtra("image_path");

				Log.i("ZGNLog", "path:" + path);

				// Decodes with a power-of-two sample size so that the longer side ends up near
				// IMAGE_MAX_SIZE before the bitmap is written to a file.
				Bitmap cameraBitmap = getBitmap(path);
				try {
					File cameraFile = imageUploader.bitmapTofile(cameraBitmap);
					// getBitmap returns null when the path cannot be read; only a decoded bitmap
					// adds the background entry, and the post below goes out with whatever files
					// holds.
					if (cameraBitmap != null) {
						files.put("background", cameraFile);
					}
					// Shows the local file right away instead of waiting for the upload.
					Picasso.with(mActivity).load(cameraFile)
							.placeholder(R.drawable.bg).error(R.drawable.bg)
							.into(mine_bg);

					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", uid);
					imageUploader.post(params, files);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 20:
			// 从相册获取到照片并传到剪切功能
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				// The picked image is compressed and saved to photoFile because startPhotoZoom
				// needs a file Uri.
				Bitmap bitmap = imageUploader
						.compressBitmap(getBitmapFromUri(selectedImage));
				try {
					photoFile = imageUploader.bitmapTofile(bitmap);
					if (photoFile != null) {
						startPhotoZoom(Uri.fromFile(photoFile));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 30:
			// 剪切后的图片
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = null;
				if (data != null) {
					// The crop was asked for return-data, so the cropped bitmap arrives as the
					// "data" extra; without extras it stays null.
					bitmap = getImageToView(data);
				}
				bitmap = imageUploader.compressBitmap(bitmap);
				try {
					cropFile = imageUploader.bitmapTofile(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", uid);
				// With no bitmap, nothing is added or uploaded, but Picasso still loads cropFile
				// and falls back to the bg drawable on error.
				if (bitmap != null) {
					files.put("background", cropFile);
					imageUploader.post(params, files);
				}
				Picasso.with(mActivity).load(cropFile)
						.placeholder(R.drawable.bg).error(R.drawable.bg)
						.into(mine_bg);
			}
			break;
		// Request 1000 comes from the post detail screen; getData reloads the profile and the list
		// from page 0.
		case 1000:
			System.out.println("回调v成功");
			getData();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a 4:3 crop scaled to 280 by 210 pixels (280/210 = 4/3),
	 * returned inline as a bitmap extra, with the result arriving at request 30.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 280);
		intent.putExtra("outputY", 210);
		// With return-data the cropped bitmap travels inside the result Intent, where
		// getImageToView reads it.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 30);
	}

	private Bitmap getImageToView(Intent data) {
		// Returns null when the result carries no extras, and compressBitmap then receives that
		// null.
		Bundle extras = data.getExtras();
		if (extras != null) {
			return extras.getParcelable("data");
		}
		return null;
	}

	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		// Any failure is printed and yields null.
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					mActivity.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 弹出Dialog，跳转到相册，相机
	private void DisplayPhoto(Context mActivity) {

		// The parameter shadows the mActivity field; it must be an Activity, since it is cast to
		// one to read the display height.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_takephotos, null);
		Button btn_takephoto1 = (Button) view
				.findViewById(R.id.btn_takephoto1);
		Button btn_takephoto2 = (Button) view
				.findViewById(R.id.btn_takephoto2);
		Button btn_takephoto_cancel = (Button) view
				.findViewById(R.id.btn_takephoto_cancel);
		btn_takephoto1.setOnClickListener(this);
		btn_takephoto2.setOnClickListener(this);
		btn_takephoto_cancel.setOnClickListener(this);

		// A new Dialog is built on each tap of the header row and stored in the field, so the
		// button handlers dismiss the latest one.
		dialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The dialog spans the full width, wraps its content height and is offset down by the full
		// display height, with the style's animation applied on show.
		wl.y = ((Activity) mActivity).getWindowManager().getDefaultDisplay()
				.getHeight();
		// 设置显示位置
		wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	@Override
	public void onResultOk(int key, int resultCode, String info) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts from page 0 through getData.
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after a reset pageNo is 0; with totalPageCount 3 the pulls request pages 1, 2
		// and 3, and the fourth pull calls onAllPageLoaded instead of the network.
		pageNo++;
		if (pageNo <= totalPageCount) {
			mineManager.getMineList("" + pageNo, "20", uid, mineListListener);
		} else {
			// Calling the listener directly ends loading without sending a request.
			mineListListener.onAllPageLoaded(pageNo, totalPageCount);
		}
	}

	// EventBus的回调函数
	public void onEventMainThread(MsgEvent event) {
		// The method name follows EventBus's main-thread convention, so delivery happens on the UI
		// thread; only events whose what is -1 trigger a reload, others are ignored.
		if (event.getWhat() == -1) {
			System.out.println("收到Event Bus消息");
			getData();
		}

	}

	/**
	 * Full reload: clears the shared list, resets paging, re-enables the bottom loading that
	 * onAllPageLoaded may have disabled, then fetches the profile and page 0.
	 */
	private void getData() {
		topicList.clear();
		pageNo = 0;
		lv_topic.enableLoading();
		mineManager.getPersonInfo(uid, personInfoListener);
		mineManager.getMineList("0", "20", uid, mineListListener);
	}

	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * Opens the file twice, first to read only its bounds, then to decode the pixels with the
	 * computed inSampleSize; a missing file or read error is logged and returns null.
	 */
	private Bitmap getBitmap(String path) {

		Uri uri = getImageUri(path);
		InputStream in = null;
		try {
			in = mActivity.getContentResolver().openInputStream(uri);
			// Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the
			// stream is consumed by this pass, so a second stream is opened for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int scale = 1;
			if (options.outHeight > IMAGE_MAX_SIZE
					|| options.outWidth > IMAGE_MAX_SIZE) {
				// Example: a 4000 by 3000 image gives log(1024/4000)/log(0.5) ≈ 1.97, rounded to
				// 2, so scale is 4 and the bitmap comes out 1000 by 750. Images within 1024 on
				// both sides keep scale 1.
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(IMAGE_MAX_SIZE
								/ (double) Math.max(options.outHeight,
										options.outWidth))
								/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;
			in = mActivity.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options2);
			in.close();

			return bitmap;
		} catch (FileNotFoundException e) {
			Log.e("ZGNLog", "file " + path + " not found");
		} catch (IOException e) {
			Log.e("ZGNLog", "file " + path + " not found");
		}
		return null;
	}

	/**
	 * Binds each post of the shared topicList and owns the praise toggle. Being static, it reaches
	 * the network only through the static dynamicManager, and it casts its context to MainActivity
	 * to open post details with request code 1000.
	 */
	public static class MineAdapter extends BaseAdapter implements
			View.OnClickListener {
		protected Context context;
		public List<JoinDetails> topicList;
		/**
		 * Refers to the praise count view of the row bound most recently; getView overwrites it
		 * for every row.
		 */
		private TextView tv_praise_number;

		public MineAdapter(Context context, List<JoinDetails> topicList) {
			this.context = context;
			this.topicList = topicList;
		}

		@Override
		public int getCount() {
			// A null list is shown as empty rather than failing.
			return topicList == null ? 0 : topicList.size();
		}

		@Override
		public Object getItem(int position) {
			return topicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "SimpleDateFormat" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView still carries the previous post's texts, visibilities and
				// listeners, so each of them is set again below.
				convertView = View.inflate(context, R.layout.item_topic, null);
			}

			TextView tv_user_name = ViewHolder.get(convertView,
					R.id.tv_user_name);

			LinearLayout ll_mine_main = ViewHolder.get(convertView,
					R.id.ll_mine_main);
			// Tapping the row body, the content text or the image grid each opens
			// CardDetailActivity with the post, user and community ids as strings.
			ll_mine_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到卡片详情
					Intent intent = new Intent(context,
							CardDetailActivity.class);
					intent.putExtra("tieziId", "" + topicList.get(position).tieziId);
					intent.putExtra("userId", "" + topicList.get(position).userId);
					intent.putExtra("communityId", "" + topicList.get(position).communityId);
					((MainActivity) context).startActivityForResult(intent,
							1000);
				}
			});

			tv_user_name.setText(topicList.get(position).userName);
			tv_user_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到人物界面
					Intent intent = new Intent(context,
							OthersInformationActivity.class);
					intent.putExtra("userId", "" + topicList.get(position).userId);
					context.startActivity(intent);
				}
			});

			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);

			String time;

			try {
				// publishTime is turned into relative-time text; an unparsable value shows an
				// error string instead.
				time = CalendarUtil.calTimeDifference(topicList
						.get(position).publishTime);
			} catch (ParseException e) {
				time = "获取时间错误";
				e.printStackTrace();

			}
			tv_time.setText(time);
			CircleImageView user_icon = ViewHolder.get(convertView,
					R.id.iv_user_icon);

			// An empty or missing avatar URL loads the default drawable through the same 480-pixel
			// resize, centre crop and oval transform.
			if (!TextUtils.isEmpty(topicList.get(position).touxiangUrl)) {
				Picasso.with(context)
						.load(topicList.get(position).touxiangUrl)
						.placeholder(R.drawable.headicon)
						.error(R.drawable.headicon).resize(480, 480)
						.centerCrop()
						.transform(new RoundedTransformationBuilder().oval(true)
								.build()).into(user_icon);
			} else {
				Picasso.with(context).load(R.drawable.headicon)
						.placeholder(R.drawable.headicon)
						.error(R.drawable.headicon).resize(480, 480)
						.centerCrop()
						.transform(new RoundedTransformationBuilder().oval(true)
								.build()).into(user_icon);
			}
			user_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到人物界面
					Intent intent = new Intent(context,
							OthersInformationActivity.class);
					intent.putExtra("userId", "" + topicList.get(position).userId);
					context.startActivity(intent);
				}
			});

			TextView tv_mine_class = ViewHolder.get(convertView,
					R.id.tv_mine_class);
			tv_mine_class.setText(topicList.get(position).communityName);

			TextView tv_mine_content = ViewHolder.get(convertView,
					R.id.tv_mine_content);
			tv_mine_content.setText(topicList.get(position).content);

			TextView tv_mine_alltext = ViewHolder.get(convertView,
					R.id.tv_mine_alltext);

			int space = DistanceUtil.calTextViewSpace(context,
					tv_mine_content);

			// The show-all label appears only when calTextViewSpace returns 4 or more for the
			// content view.
			if (space >= 4) {
				tv_mine_alltext.setVisibility(View.VISIBLE);
			} else {
				tv_mine_alltext.setVisibility(View.GONE);
			}

			tv_mine_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到卡片详情
					Intent intent = new Intent(context,
							CardDetailActivity.class);
					intent.putExtra("tieziId", "" + topicList.get(position).tieziId);
					intent.putExtra("userId", "" + topicList.get(position).userId);
					intent.putExtra("communityId", "" + topicList.get(position).communityId);
					((MainActivity) context).startActivityForResult(intent,
							1000);
				}
			});

			// 初始化.九宫格
			NoScrollingBlankGridView topic_gv = ViewHolder.get(convertView,
					R.id.topic_gv);
			topic_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

			TextView tv_praise_ren = ViewHolder.get(convertView,
					R.id.tv_praise_ren);
			TextView tv_praise_zan = ViewHolder.get(convertView,
					R.id.tv_praise_zan);
			tv_praise_number = ViewHolder.get(convertView,
					R.id.tv_praise_number);

			// A zero praise count hides the three praise labels together; any other count shows
			// all three.
			if (topicList.get(position).praiseNumber == 0) {
				tv_praise_ren.setVisibility(View.GONE);
				tv_praise_zan.setVisibility(View.GONE);
				tv_praise_number.setVisibility(View.GONE);
			} else {
				tv_praise_ren.setVisibility(View.VISIBLE);
				tv_praise_zan.setVisibility(View.VISIBLE);
				tv_praise_number.setVisibility(View.VISIBLE);
			}

			TextView tv_mine_comment = ViewHolder.get(convertView,
					R.id.tv_mine_comment);

			// Shows, for example, "3人评" for three comments, and hides the label at zero.
			if (topicList.get(position).discussNumber > 0) {
				tv_mine_comment.setVisibility(View.VISIBLE);
				tv_mine_comment.setText(topicList.get(position).discussNumber
						+ "人评");
			} else {
				tv_mine_comment.setVisibility(View.GONE);
			}

			LinearLayout ll_mine_praise = ViewHolder.get(convertView,
					R.id.ll_mine_praise);
			ll_mine_praise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到点赞列表界面，第一个参数是帖子类型
					Intent intent = new Intent(context,
							PraiseListActivity.class);
					intent.putExtra("tieziType", "" + 0);
					intent.putExtra("tieziId", ""
							+ topicList.get(position).tieziId);
					intent.putExtra("userId", ""
							+ topicList.get(position).userId);
					context.startActivity(intent);
				}
			});
			tv_praise_number.setText(topicList.get(position).praiseNumber + "");
			ImageView iv_praise = ViewHolder.get(convertView, R.id.iv_praise);

			// isPraised 1 means praised by this user; the toggle writes -1 for not praised, and
			// any value other than 1 shows the empty icon.
			if (topicList.get(position).isPraised == 1) {
				iv_praise.setImageResource(R.drawable.prise_ok);
			} else {
				iv_praise.setImageResource(R.drawable.prise_cancel);
			}

			// Connectivity is checked when the row is bound, not when it is tapped; offline, the
			// icon is made unclickable and a toast is shown for each row bound.
			if (NetUtils.isConnected(context)) {
				// 判断有没有网络，假如有网络，就点赞，假如连不上网，就只能看图了
				iv_praise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						/**
						 * 点赞的逻辑，首先界面会立刻响应 但是数据库存储是通过逻辑层的异步过程逐步传入的
						 */
						if (topicList.get(position).isPraised == 1) {
							// The count is changed and shown at once; the request below sends the
							// new state, and praiseListener later corrects or reverts the same
							// JoinDetails object.
							if (topicList.get(position).praiseNumber > 0) {
								// 点赞多-1
								topicList
										.get(position).praiseNumber--;
							}
							iv_praise.setImageResource(R.drawable.prise_cancel);
							// 点赞未
							topicList.get(position).isPraised = -1;
							// 赶紧更新数据
							notifyDataSetChanged();
						} else {
							// 不赞多+1
							topicList.get(position).praiseNumber++;
							iv_praise.setImageResource(R.drawable.prise_ok);
							topicList.get(position).isPraised = 1;
							notifyDataSetChanged();
						}

						String uid = LoginManager.getInstance(
								context).getUid();
						// Sends the state after the toggle, so "1" asks for a praise and "-1" for
						// a cancel.
						dynamicManager.priaseAndCancel(""
								+ topicList.get(position).isPraised, ""
								+ uid, "" + topicList.get(position).tieziId,
								praiseListener(topicList.get(position)));
					}
				});
			} else {
				iv_praise.setClickable(false);
				ToastMgr.show("您的手机当前没有连网！");
			}

			// Collects the non-null image URLs in order, up to nine; MyGvAdapter shows at most the
			// first three.
			ArrayList<String> ivs = new ArrayList<String>();
			if (topicList.get(position).img1 != null) {
				ivs.add(topicList.get(position).img1);
			}
			if (topicList.get(position).img2 != null) {
				ivs.add(topicList.get(position).img2);
			}
			if (topicList.get(position).img3 != null) {
				ivs.add(topicList.get(position).img3);
			}
			if (topicList.get(position).img4 != null) {
				ivs.add(topicList.get(position).img4);
			}
			if (topicList.get(position).img5 != null) {
				ivs.add(topicList.get(position).img5);
			}
			if (topicList.get(position).img6 != null) {
				ivs.add(topicList.get(position).img6);
			}
			if (topicList.get(position).img7 != null) {
				ivs.add(topicList.get(position).img7);
			}
			if (topicList.get(position).img8 != null) {
				ivs.add(topicList.get(position).img8);
			}
			if (topicList.get(position).img9 != null) {
				ivs.add(topicList.get(position).img9);
			}
			// Copied into finals so the grid listeners keep the ids from this bind.
			final long tieziId = topicList.get(position).tieziId;
			final long userId = topicList.get(position).userId;
			final long communityId = topicList.get(position).communityId;

			// Touches on empty grid space also open the post detail, just like a tap on a
			// thumbnail.
			topic_gv.setOnTouchInvalidPositionListener(new NoScrollingBlankGridView.OnTouchInvalidPositionListener() {

				@Override
				public boolean onTouchInvalidPosition(int motionPosition) {
					// 跳转到卡片详情
					Intent intent = new Intent(context,
							CardDetailActivity.class);
					intent.putExtra("tieziId", "" + tieziId);
					intent.putExtra("userId", "" + userId);
					intent.putExtra("communityId", "" + communityId);
					((MainActivity) context).startActivityForResult(intent,
							1000);

					return false;
				}
			});
			topic_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// 跳转到卡片详情
					Intent intent = new Intent(context,
							CardDetailActivity.class);
					intent.putExtra("tieziId", "" + tieziId);
					intent.putExtra("userId", "" + userId);
					intent.putExtra("communityId", "" + communityId);
					((MainActivity) context).startActivityForResult(intent,
							1000);

				}
			});

			// A new image adapter is built on each bind, so a recycled row never keeps the
			// previous post's images.
			MyGvAdapter adapter = new MyGvAdapter(ivs);
			topic_gv.setAdapter(adapter);
			return convertView;
		}

		/**
		 * Shows at most three thumbnails: getCount caps at 3, so five URLs give three cells and
		 * two URLs give two.
		 */
		private class MyGvAdapter extends BaseAdapter {
			private List<String> ivs;

			public MyGvAdapter(List<String> ivs) {
				this.ivs = ivs;
			}

			@Override
			public int getCount() {
				return ivs.size() <= 3 ? ivs.size() : 3;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int positoin, View convertView, ViewGroup parent) {
				// Each cell is inflated fresh and loads its URL through a new BitmapUtils
				// instance.
				View view = LayoutInflater.from(context).inflate(
						R.layout.item_gv, null);
				ImageView iv_item_gv = (ImageView) view
						.findViewById(R.id.iv_item_gv);
				iv_item_gv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				BitmapUtils bitmapUtils = new BitmapUtils(context);
				bitmapUtils.display(iv_item_gv, ivs.get(positoin));
				return view;
			}
		}

		/** 点赞的回应，写回被点的那一条（getView按它显示赞数） */
		BaseLogic.NListener<BaseData> praiseListener(final JoinDetails topic) {
			return new BaseLogic.NListener<BaseData>() {

				@Override
				public void onResponse(BaseData responseObj) {
					if (responseObj.status == 1) {
						if (responseObj.data != null) {
							// On success the server's count replaces the one set optimistically at
							// tap time.
							topic.praiseNumber = responseObj.data.NewPrariseNumber.praiseNumber;
							notifyDataSetChanged();
						}
					} else {
						Toast.makeText(context, responseObj.msg,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onErrResponse(VolleyError error) {
					// 没有点成：还原
					topic.isPraised = topic.isPraised == 1 ? -1 : 1;
					topic.praiseNumber += topic.isPraised == 1 ? 1 : -1;
					notifyDataSetChanged();
					Toast.makeText(context, VolleyErrorHelper.getMessage(error, context), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onAllPageLoaded(int nowPage, int totalPage) {

				}
			};
		}

		@Override
		public void onClick(View arg0) {

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
