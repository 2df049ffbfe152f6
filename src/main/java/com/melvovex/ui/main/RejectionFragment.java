/*
 * Collects a refusal report for one order and posts it to the server. The user picks a reason from
 * a list screen, types a description and takes up to five camera photos. onActivityResult saves
 * each returned bitmap through Util.saveFile, resolves it to a file path with getRealFilePath, and
 * keeps the paths in list. The submit button calls AppService.JUFK on a worker thread, which
 * stores the raw reply in strResult and signals handler, which reads the reply on the main thread.
 */
package com.melvovex.ui.main;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.ui.R;
import com.melvovex.ui.activity.MainActivity;
import com.melvovex.ui.activity.MyDialog;
import com.melvovex.ui.service.AppService;
import com.melvovex.ui.uitls.Util;
import com.melvovex.ui.user.WTFL_ListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * order_id comes in through the constructor, which this lint check would otherwise flag. It is
 * kept in the arguments too, so the fragment the framework recreates still has it.
 */
@SuppressLint("ValidFragment")
public class RejectionFragment extends Fragment implements OnClickListener {
	/**
	 * Order the report is sent for; onCreateView reloads it from the arguments bundle, which holds
	 * the same value.
	 */
	String order_id;

	/**
	 * Callers using this constructor must set arguments containing "order_id" before the view is
	 * created, because onCreateView reads them without a null check.
	 */
	public RejectionFragment() {
	}

	public RejectionFragment(String order_id) {
		super();
		this.order_id = order_id;
		Bundle arguments = new Bundle();
		arguments.putString("order_id", order_id);
		setArguments(arguments);
	}

	private ImageView img1, img2, img3, img4, img5;
	private RelativeLayout reason;
	TextView jsyy;
	EditText jsms;
	/**
	 * Raw server reply: the upload thread writes it before sending the handler message, and
	 * handler then reads it.
	 */
	String strResult;
	/**
	 * Login key from the "LOG_USER" preferences; it is an empty string when none is stored.
	 */
	String key;
	SharedPreferences sharedPreferences;
	Button button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sharedPreferences = getActivity().getSharedPreferences("LOG_USER",
				Context.MODE_PRIVATE);
		key = sharedPreferences.getString("key", "");
		// Read from the bundle rather than the field, so a recreated fragment still has the id.
		order_id = getArguments().getString("order_id");
		View view = inflater.inflate(R.layout.rejection, container, false);
		jsyy = (TextView) view.findViewById(R.id.bgjs);
		jsms = (EditText) view.findViewById(R.id.xqms);
		reason = (RelativeLayout) view.findViewById(R.id.reason);
		initView(view);
		button = (Button) view.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty description and at least one photo path are both required. The
				// button is disabled until handler re-enables it, so a second tap cannot start
				// another upload.
				if (jsms.getText().toString() != null
						&& jsms.getText().toString().length() > 0) {
					if (list != null && list.size() > 0) {
						button.setEnabled(false);
						setImg();
					} else {
						Toast.makeText(getActivity(), "至少有一张图片", 500).show();
					}
				} else {
					Toast.makeText(getActivity(), "描述不能为空", 500).show();
				}

			}
		});
		return view;
	}

	/**
	 * Sends the reason text, the description, the current photo path list, the key and order_id to
	 * the refusal endpoint in one JUFK call.
	 */
	private void setImg() {

		new Thread() {

			@Override
			public void run() {
				AppService appService = new AppService(getActivity());
				strResult = appService
						.JUFK(
								key,
								order_id,
								jsyy.getText().toString(),
								jsms.getText().toString(),
								list,
								"/edm/index.php?act=api_edm_order&op=orderRefused");
				System.out.println(strResult);
				// A null reply counts as a failure (2000); any other reply goes to 1000, where it
				// is parsed as JSON.
				if (strResult != null) {
					handler.sendEmptyMessage(1000);
				} else {
					handler.sendEmptyMessage(2000);
				}

			}

		}.start();

	}

	/**
	 * Handles the 1000 and 2000 messages from setImg. The button is re-enabled first, whatever the
	 * outcome.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			button.setEnabled(true);
			// A reply that comes after the screen was left has no activity to show it on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1000: // 收到服务器返回
				try {
					// For {"datas":{"error":"x"}}, "x" is shown. For {"datas":1}, getJSONObject
					// throws and the catch path sees "1", so the confirmation dialog opens. If
					// "datas" is an object without "error", the catch sees the object text rather
					// than "1" and shows nothing. An unparseable reply shows the failure message.
					JSONObject object2 = new JSONObject(strResult)
							.getJSONObject("datas");
					if (object2.getString("error") != null) {
						Toast.makeText(getActivity(),
								object2.getString("error"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					try {
						String obj = new JSONObject(strResult).get("datas")
								.toString();
						if (obj.equals("1")) {
							Intent intentt = new Intent(getActivity(),
									MyDialog.class);
							// "V" tells MyDialog which screen opened it, and "T" is the text it
							// shows.
							intentt.putExtra("V", "RejectionFragment");
							intentt.putExtra("T", "系统已收到反馈，请关注后续处理结果");
							startActivity(intentt);

						}
					} catch (JSONException e1) {
						Toast.makeText(getActivity(), "反馈上传失败，请重试", 500).show();
					}
				}
				break;
			case 2000:
				Toast.makeText(getActivity(), "反馈上传失败，请重试", 500).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The back button casts the host to MainActivity to remove this fragment. The five photo slots
	 * and the reason row all share this fragment's onClick.
	 */
	private void initView(View view) {
		// 获取到标题栏
		TextView cuidan_tital = (TextView) view.findViewById(R.id.tital);
		cuidan_tital.setText("拒绝反馈");
		LinearLayout tital_right_img = (LinearLayout) view
				.findViewById(R.id.go_back);
		tital_right_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).removeCurrentAddFragment();

			}
		});
		// 获取到右上角的图标
		ImageView mTitleSetting = (ImageView) view
				.findViewById(R.id.image_right);
		// 为图标添加图片
		ImageLoader.getInstance().displayImage("drawable://2130837653",
				mTitleSetting);
		img1 = (ImageView) view.findViewById(R.id.img1);
		img2 = (ImageView) view.findViewById(R.id.img2);
		img3 = (ImageView) view.findViewById(R.id.img3);
		img4 = (ImageView) view.findViewById(R.id.img4);
		img5 = (ImageView) view.findViewById(R.id.img5);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		img4.setOnClickListener(this);
		img5.setOnClickListener(this);
		reason.setOnClickListener(this);
	}

	/**
	 * Builds the name as the literal "IMG", an underscore, the date and the time to the second,
	 * then ".jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	File file = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	/**
	 * Each photo slot uses request code slot number × 1000 (img3 → 3000), and onActivityResult
	 * uses that code to pick the slot. The reason row opens WTFL_ListActivity with request code 1
	 * and a "FROM" tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:// action.IMAGE_CAPTURE
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1000);
			break;
		case R.id.img2:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2000);
			break;
		case R.id.img3:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3000);
			break;
		case R.id.img4:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4000);
			break;
		case R.id.img5:// action.IMAGE_CAPTURE
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 5000);
			break;
		case R.id.reason:
			Intent i = new Intent(getActivity(), WTFL_ListActivity.class);
			i.putExtra("FROM", "RejectionFragment");
			startActivityForResult(i, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Paths to upload, at most one per slot. imgpathN records which entry belongs to slot N, so a
	 * retake replaces it and moves that slot's path to the end.
	 */
	List<String> list = new ArrayList<String>();
	String imgpath1, imgpath2, imgpath3, imgpath4, imgpath5;

	/**
	 * Nothing changes when data is null. Because no output URI is passed to the capture intent,
	 * the camera returns only a thumbnail Bitmap in the "data" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 1000:

				if (data.getExtras() != null
						&& data.getExtras().getParcelable("data") != null) {
					Bitmap bitmap = data.getExtras().getParcelable("data");

					try {
						// If saving throws IOException, the slot's path, list and image stay as
						// they were, since removal happens only after saving succeeds.
						Uri mUri = Uri.parse(Util.saveFile(bitmap));
						// A retaken photo replaces the slot's earlier one in the upload.
						list.remove(imgpath1);
						imgpath1 = getRealFilePath(getActivity(), mUri);
						// A path that cannot be resolved is left out of the upload, while the
						// thumbnail below is still shown.
						if (imgpath1 != null && imgpath1.length() > 0) {
							list.add(imgpath1);
						}
						img1.setImageURI(mUri);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				break;
			case 2000:
				if (data.getExtras() != null
						&& data.getExtras().getParcelable("data") != null) {
					Bitmap bitmap = data.getExtras().getParcelable("data");

					try {
						Uri mUri = Uri.parse(Util.saveFile(bitmap));
						list.remove(imgpath2);
						imgpath2 = getRealFilePath(getActivity(), mUri);
						if (imgpath2 != null && imgpath2.length() > 0) {
							list.add(imgpath2);
						}
						img2.setImageURI(mUri);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			case 3000:
				if (data.getExtras() != null
						&& data.getExtras().getParcelable("data") != null) {
					Bitmap bitmap = data.getExtras().getParcelable("data");

					try {
						Uri mUri = Uri.parse(Util.saveFile(bitmap));
						list.remove(imgpath3);
						imgpath3 = getRealFilePath(getActivity(), mUri);
						if (imgpath3 != null && imgpath3.length() > 0) {
							list.add(imgpath3);
						}
						img3.setImageURI(mUri);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			case 4000:
				if (data.getExtras() != null
						&& data.getExtras().getParcelable("data") != null) {
					Bitmap bitmap = data.getExtras().getParcelable("data");

					try {
						Uri mUri = Uri.parse(Util.saveFile(bitmap));
						list.remove(imgpath4);
						imgpath4 = getRealFilePath(getActivity(), mUri);
						if (imgpath4 != null && imgpath4.length() > 0) {
							list.add(imgpath4);
						}
						img4.setImageURI(mUri);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			case 5000:
				if (data.getExtras() != null
						&& data.getExtras().getParcelable("data") != null) {
					Bitmap bitmap = data.getExtras().getParcelable("data");

					try {
						Uri mUri = Uri.parse(Util.saveFile(bitmap));

						list.remove(imgpath5);
						imgpath5 = getRealFilePath(getActivity(), mUri);
						if (imgpath5 != null && imgpath5.length() > 0) {
							list.add(imgpath5);
						}
						img5.setImageURI(mUri);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			default:
				break;
			}

			// The reason result is matched by result code 6000 alone, whatever the request code.
			// Its "REASON" extra fills the reason text.
			if (resultCode == 6000) {
				if (data.getStringExtra("REASON") != null)
					jsyy.setText(data.getStringExtra("REASON"));
			}
		}
	}

	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();

		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

}
