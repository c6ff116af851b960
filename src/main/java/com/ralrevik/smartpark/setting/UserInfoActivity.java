/*
 * Shows the signed-in user's name, phone, park and a round avatar from the cached user info, with
 * rows that open editors for name, park and password, plus a logout row; if no user is logged in
 * it starts LoginActivity instead. Changing the avatar runs as a chain: a bottom dialog starts the
 * camera or the gallery, and onActivityResult hands each result to chooseFace, which sends the
 * image to the system crop action. When the crop returns, chooseFace saves the 200x200 bitmap to
 * external storage and rounds it, then getTokenAndUploadImg fetches an upload token,
 * uploadImgToQiniu stores the file under a per-user key and uploadImg reports that key to the
 * server. The fields temp, photoUri, imageFile and token carry state between these asynchronous
 * steps.
 */
package com.ralrevik.smartpark.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralrevik.smartpark.LoginActivity;
import com.ralrevik.smartpark.MyApplication;
import com.ralrevik.smartpark.R;
import com.ralrevik.smartpark.base.BaseActivity;
import com.ralrevik.smartpark.bean.ParkModel;
import com.ralrevik.smartpark.bean.Parks;
import com.ralrevik.smartpark.bean.Users;
import com.ralrevik.smartpark.bean.ValidateEntity;
import com.ralrevik.smartpark.util.Constant;
import com.ralrevik.smartpark.util.DataUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：用户详情
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * This MIME type is used both for the gallery pick intent and for the crop intent's data.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * NONE is compared with resultCode in chooseFace; it equals Activity.RESULT_CANCELED (0), so a
     * cancelled camera, gallery or crop result yields no bitmap.
     */
    public static final int NONE = 0;
    /**
     * The three request codes 1 to 3 are the only ones onActivityResult routes to chooseFace.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    /**
     * This holds the file name used for the cropped avatar in the external storage root. Each
     * camera capture replaces it with a time-stamped name; a gallery pick reuses the last value.
     */
    private String temp = "temp.png";
    /**
     * Being static, this value is shared by all instances of the activity, so it is still set when
     * the camera result reaches a new instance in the same process.
     */
    private static Uri photoUri;

    @ViewInject(R.id.img_touxiang)
    private ImageView img_touxiang;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_park)
    private TextView tv_park;
    @ViewInject(R.id.rl_picture)
    private RelativeLayout rl_picture;
    @ViewInject(R.id.rl_user_name)
    private RelativeLayout rl_user_name;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rl_phone;
    @ViewInject(R.id.rl_park)
    private RelativeLayout rl_park;
    @ViewInject(R.id.rl_change_password)
    private RelativeLayout rl_change_password;
    @ViewInject(R.id.rl_longin_out)
    private RelativeLayout rl_longin_out;

    /**
     * This is set from the token response by parseCode, and becomes an empty string when the
     * response code is not "200" or the JSON cannot be parsed.
     */
    protected String token;

    private BitmapUtils bitmapUtils;
    /**
     * chooseFace sets this after writing the cropped image, and getTokenAndUploadImg passes it to
     * the upload.
     */
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initActionBar();
        initView();
        setViewsValue();
    }
    @Override
    protected void initActionBar() {
        super.initActionBar();
        tittle.setText("信息管理");
    }
    @Override
    protected void initView() {
        // Injection must come before setViewsValue, which reads the injected views.
        ViewUtils.inject(this);
        /**
         * 显示图片
         */
        bitmapUtils = new BitmapUtils(this);
    }

    @Override
    protected void setViewsValue() {

        //已经登录显示用户信息
        if(MyApplication.isLogined){
            tv_user_name.setText(getUserName());
            tv_phone.setText(MyApplication.userInfo.getPhone());
            tv_park.setText(MyApplication.parkModel.getParkName());
            // The placeholder stays as the background until loading ends; a successful load draws
            // the rounded bitmap over it.
            img_touxiang.setBackgroundResource(R.drawable.user_headimageplaceholder);
            bitmapUtils.display(img_touxiang, MyApplication.userInfo.getHeadimage(), new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View view, String s, Bitmap bitmap,
                                            BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    img_touxiang.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(View view, String s, Drawable drawable) {
                    img_touxiang.setBackgroundResource(R.drawable.user_headimageplaceholder);
                }
            });

        }else {
            Intent intentLogin = new Intent(context, LoginActivity.class);
            // Request code 0 is outside 1..3, so when login returns, onActivityResult reacts only
            // to result codes 30 and 20, not to the avatar path.
            startActivityForResult(intentLogin, 0);
        }
        // Users who logged in through a third party get no change-password row.
        if(sharedPreferencesMenager.getIsThirdLogin()){
            rl_change_password.setVisibility(View.GONE);
        }else {
            rl_change_password.setVisibility(View.VISIBLE);
        }
        rl_picture.setOnClickListener(this);
        rl_user_name.setOnClickListener(this);
        rl_change_password.setOnClickListener(this);
        rl_longin_out.setOnClickListener(this);
        // The park row only gets a click listener once DataUtil.parkList has been loaded, so
        // before that tapping it does nothing.
        if(DataUtil.parkList != null)
        rl_park.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPressClick(View v) {
        switch (v.getId()) {
            case R.id.rl_picture://修改图像
                onChoosePicDialog();
                break;
            case R.id.rl_user_name://修改昵称
                // The name and park editors both use request code 0. Their answers come back
                // through result codes 30 and 20, which onActivityResult checks.
                Intent intentName = new Intent(context, EditNameActivity.class);
                intentName.putExtra("title", "修改用户名");
                intentName.putExtra("content", tv_user_name.getText().toString().trim());
                startActivityForResult(intentName, 0);
                break;
            case R.id.rl_park://修改停车场
                Intent intentPark = new Intent(context, ChooseParkActivity.class);
                intentPark.putExtra("content", tv_park.getText().toString().trim());
                startActivityForResult(intentPark, 0);
                break;
            case R.id.rl_change_password://修改密码
                Intent intent1 = new Intent(context, UpdatePasswrodActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_longin_out://退出
                DialogUtil.showSimpleDialog(context, "确定退出登录？", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositive() {
                        SimpleHUD.showLoadingMessage(context, "退出中...", true);
                        loginOut();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                break;

        }
    }

    private String getUserName() {
        String userName;
        // A null or empty name shows a fixed anonymous label instead.
        if(TextUtils.isEmpty(MyApplication.userInfo.getName())) {
            userName = "匿名";
        } else {
            userName = MyApplication.userInfo.getName();
        }
        return userName;
    }

    /**
     * 将停车场列表转为选项列表
     */
    public List<SheetItem> getParkList() {

        // The list gets one black SheetItem per entry of DataUtil.parkList, in list order,
        // labelled with the park name and with an empty click handler. DataUtil.parkList must be
        // non-null here.
        List<SheetItem> sheetItems = new ArrayList<SheetItem>();
        for(Parks parks : DataUtil.parkList) {
            SheetItem sheetItem = new SheetItem(parks.getParkname(), ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                        }
                    });
            sheetItems.add(sheetItem);
        }
        return sheetItems;
    }

    /**
     * 退出登录
     */
    public void loginOut(){
        String createURL = "http://api.parking.example/ypark_web/app/food/user/quitLogin.json";

        DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, new DataUtil.OnRequestServiceListener() {
            @Override
            public void onResponseSuccess(String responseJson) {
                SimpleHUD.dismiss();
                // Clearing the login flag, setting both change flags and blanking the cached
                // password hash all happen before the screen closes. The blank hash makes
                // UpdatePasswrodActivity skip its local check of the current password.
                MyApplication.isLogined = false;
                Constant.SETTING_DATA_IS_CHANGE = true;
                Constant.IS_LOGIN_CHANGE = true;
                MyApplication.sp.edit().putString("password","").commit();
                finish();
            }

            @Override
            public void onResponseServerFail(String code, String msg) {
            }

            @Override
            public void onResponseFail(HttpException error, String msg) {
            }

            @Override
            public void noNetwork() {
            }
        });

    }


    /**
     * 获取七牛上传token，然后上传头像
     */
    public void getTokenAndUploadImg(){
        SimpleHUD.showLoadingMessage(context, "正在上传图像...", true);
        String createURL = "http://api.parking.example/ypark_web/app/food/user/getQiNiuToken.json";
        // This request goes through requestPost, whose failure callback receives a VolleyError,
        // unlike the requestService calls elsewhere in this class.
        DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String responseJson) {
                // An unparseable or non-200 response leaves the token empty, and the upload below
                // is still attempted with it.
                token = parseCode(responseJson);
                MyLog.i("response : " + responseJson);
                uploadImgToQiniu(imageFile, token);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                SimpleHUD.dismiss();
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, "网络访问异常");
            }

            @Override
            public void onResponseServerFail(String code, String msg) {
                CommonUtil.showToast(context, msg);
            }
        });
    }
    /**
     * For example, {"code":"200","entity":"abc"} returns "abc", while {"code":"500"} or malformed
     * JSON returns an empty string.
     */
    public String parseCode(String json) {
        try {
            JSONObject get = new JSONObject(json);
            String result = get.getString("code");
            if ("200".equals(result)) {
                return get.getString("entity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 上传
     */
    public void uploadImgToQiniu(File imageFile, final String token){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmsssss");
        // The object key has the form /user/<userid>/<formatted time>, so each user's avatars
        // share a prefix.
        final String key = "/user/" + MyApplication.userInfo.getUserid() + "/" + format.format(new Date());
        UploadManager uploadManager = new UploadManager();
        // The upload only starts when chooseFace has stored an existing regular file in imageFile.
        if(imageFile != null && imageFile.isFile()){
            uploadManager.put(imageFile, key, token, new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    MyLog.i("info.toString() : " + info.toString());
                    MyLog.i("qiniu图片上传statusCode: " + info.statusCode);
                    MyLog.i("qiniu图片上传error: " + info.error);
                    MyLog.i("qiniu key:" + key);
                    // Any status other than 200 ends the chain with a toast; otherwise the key
                    // reported by the callback, which shadows the outer key, is sent on to
                    // uploadImg.
                    if (info.statusCode != 200) {
                        SimpleHUD.dismiss();
                        CommonUtil.showToast(context, "网络访问异常");
                        return;
                    }
                    uploadImg(key);
                }
            }, null);
        }
    }

    /**
     * 上传 key
     */
    public void uploadImg(String key){
        RequestParams params = new RequestParams("UTF-8");
        // The user id and the new object key go as query parameters even though the request is a
        // POST.
        params.addQueryStringParameter("userid", MyApplication.userInfo.getUserid());
        params.addQueryStringParameter("headimage", key);
        String createURL = "http://api.parking.example/ypark_web/app/food/user/updateHaedImage.json";
        DataUtil.requestService(context, createURL, HttpRequest.HttpMethod.POST, params,
                new DataUtil.OnRequestServiceListener() {
                    @Override
                    public void onResponseSuccess(String responseJson) {
                        SimpleHUD.showSuccessMessage(context, "上传头像成功");
                        Constant.SETTING_DATA_IS_CHANGE = true;
                        // The server reply is parsed as ValidateEntity<Users>, and its headimage
                        // value is stored in MyApplication.userInfo so that later screens display
                        // the new avatar.
                        ValidateEntity<Users> obj = gson.fromJson(responseJson, new TypeToken<ValidateEntity<Users>>(){}.getType());
                        Users usersModel = obj.getEntity();
                        MyApplication.userInfo.setHeadimage(usersModel.getHeadimage());
                    }

                    @Override
                    public void onResponseServerFail(String code, String msg) {
                        CommonUtil.showToast(context, msg);
                    }

                    @Override
                    public void onResponseFail(HttpException error, String msg) {
                        CommonUtil.showToast(context, "网络访问异常");
                    }

                    @Override
                    public void noNetwork() {
                        CommonUtil.showToast(context, "网络访问异常");
                    }

                });
    }

    /**
     * 修改头像
     */
    private void onChoosePicDialog() {
        // The dialog is shown at the bottom of the screen, full width, with a height that fits its
        // content.
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.touxiang_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度自适应
        p.width = ViewGroup.LayoutParams.FILL_PARENT; // 宽度设置为屏幕
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // 拍照
        dialog.findViewById(R.id.camera_photo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // Each capture gets a fresh time-stamped name and a new MediaStore entry.
                        // EXTRA_OUTPUT tells the camera to write the photo there, and chooseFace
                        // later crops from that Uri.
                        temp = "temp" + System.currentTimeMillis() + ".png";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, temp);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                        startActivityForResult(openCameraIntent, PHOTOHRAPH);
                        dialog.dismiss();
                    }
                });

        //　上传手机文件
        dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 选择图片
                        Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                        intent2.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                IMAGE_UNSPECIFIED);
                        // The picked image's Uri comes back under PHOTOZOOM, which chooseFace
                        // sends on to the crop step.
                        startActivityForResult(intent2,PHOTOZOOM);
                        dialog.dismiss();
                    }
                });

        // 取消
        dialog.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With EXTRA_OUTPUT set, the camera may return no Intent. The else branch therefore still
        // passes PHOTOHRAPH results to chooseFace so that cropping starts.
        if (data != null) {
            // Codes 1 and 2 only launch the crop, so chooseFace returns null and nothing uploads.
            // Only the crop result (3) yields a bitmap and starts the token and upload chain.
            if(requestCode > 0 && requestCode < 4){
                Bitmap cutBitmap = chooseFace(requestCode, resultCode, data, this);
                if(cutBitmap != null) {
                    img_touxiang.setImageBitmap(cutBitmap);
                    getTokenAndUploadImg();
                }
            }
            // Result code 30 carries the edited name in the "content" extra, and result code 20
            // carries a ParkModel in the "parkModel" extra. These checks are independent of the
            // request code.
            if (30 == resultCode) {
                tv_user_name.setText(data.getExtras().getString("content"));
            }
            if (20 == resultCode) {
                ParkModel parkModel = (ParkModel) data.getExtras().getSerializable("parkModel");
                tv_park.setText(parkModel.getParkName());
            }
        }else {
            if(requestCode == PHOTOHRAPH){
                Bitmap cutBitmap = chooseFace(requestCode, resultCode, data, this);
                if(cutBitmap != null) {
                    img_touxiang.setImageBitmap(cutBitmap);
                }
            }

        }
    }

    // << ================================ 上传头像 ================================ >>
    public Bitmap chooseFace(int requestCode, int resultCode, Intent data, Activity activity) {
        Bitmap bitmap = null;
        // A cancelled result (0) returns null without touching photoUri or the files.
        if(resultCode != NONE) {
            if (requestCode == PHOTOHRAPH) {
                if(photoUri == null) {
                    // A camera result with no stored Uri cannot be cropped, so it fails loudly
                    // here instead of passing null to the crop intent.
                    throw new RuntimeException("photoUri == null");
                }
                startPhotoZoom(photoUri, activity); // 用户点击了从照相机获取
            }

            if(data != null) {
                if (requestCode == PHOTOZOOM) { // 从相册选择返回的数据
                    startPhotoZoom(data.getData(), activity);
                }
                if (requestCode == PHOTORESOULT) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop intent asked for return-data, so the cropped bitmap arrives in
                        // the "data" extra rather than as a file.
                        Bitmap photo = extras.getParcelable("data");
                        File file = new File(Environment.getExternalStorageDirectory(), "/" + temp);
                        // The cropped image is written as JPEG at quality 100 under the current
                        // temp name. imageFile is set even if compress returns false, but not if
                        // opening or writing the stream throws.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            if (photo.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                out.flush();
                            }
                            this. imageFile = file;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The caller displays the rounded copy, while the square, unrounded JPEG
                        // is what gets uploaded.
                        bitmap = toRoundBitmap(photo);// 这个bitmap才是处理过的bitmap
                    }
                }
            }
        }
        return bitmap;
    }
    /**
     * 裁剪图片方法实现
     *
     */
    public void startPhotoZoom(Uri uri, Activity activity) {
        // This asks the system crop activity for a 1:1 square scaled to 200x200 pixels, returned
        // inline, with the result delivered under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, PHOTORESOULT);
    }


    /**
     * The bitmap is center-cropped to a square and masked to a circle. For 200x300, roundPx is
     * 100, src is (0,0,200,200) (the top square) and the output is 200x200. For 300x200, clip is
     * 50, src is (50,0,250,200) and the output is 200x200. Halving uses integer division, so an
     * odd side of 201 gives a radius of 100.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // The canvas is first cleared to fully transparent, so pixels outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // A rounded rectangle whose radius is half its side is a circle. Only its alpha matters,
        // because the next draw uses SRC_IN.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source pixels only where the circle was painted, which turns the square
        // crop into a round avatar.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


}
