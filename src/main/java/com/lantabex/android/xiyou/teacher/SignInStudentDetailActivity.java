/*
 * Shows one student's sign-in record, passed in as the serializable "detail" extra, and lets the
 * teacher act on it depending on its request status. For request status -1 the action-bar button
 * sends `handleError` with a status code picked from three radio buttons. For 4 it sends
 * `handlePhoto` with a pass or fail flag and a reason. For 1 and 2 only the title changes. After
 * either call succeeds, an event carrying the record is posted on EventBus and the screen closes.
 * The rest of `onCreate` fills the student fields and the type and status text, and uses
 * `showAddress` and `showPhoto` to reveal the location and photo sections.
 */
package com.lantabex.android.xiyou.teacher;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvavio.android.app.model.Result;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lantabex.android.xiyou.R;
import com.jalsatix.android.Si;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SignInStudentDetailActivity extends BaseActivity {

    /**
     * Preview list for the photo viewer; `showPhoto`'s Glide target fills it once the image file
     * has downloaded, and the photo's click handler passes it to `PictureSelector`.
     */
    final ArrayList<LocalMedia> pics = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_student_detail);
        final RadioButton normal = findViewById(R.id.normal);
        final RadioButton yes = findViewById(R.id.yes);
        final RadioButton not = findViewById(R.id.not);
        final RadioButton photoNormal = findViewById(R.id.photo_normal);
        final TextView reason = findViewById(R.id.reason);
        ((RadioButton) findViewById(R.id.photo_error)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    findViewById(R.id.reason_container).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.reason_container).setVisibility(View.GONE);
                }
            }
        });
        final SignInStudent detail = (SignInStudent) getIntent().getSerializableExtra("detail");
        // The request status picks both the action-bar title and whether a button with an action
        // is attached; any value other than -1, 4, 1 or 2 leaves the action bar untouched here.
        if (detail.getRequestStatus() == -1) {
            ActionBarUtil.init(mThis, R.string.error_detail, new ActionBarUtil.OnBtnClickListener() {
                @Override
                public void onClick(final View v) {
                    ProgressBarUtil.show(mThis);
                    // -2 means the student has not signed in
                    int status = 0;
                    if (normal.isChecked()) {
                        status = 0;
                    } else if (yes.isChecked()) {
                        if (detail.getStatus() == -2) {
                            status = 3;
                        } else {
                            status = 2;
                        }
                    } else if (not.isChecked()) {
                        if (detail.getStatus() == -2) {
                            status = 4;
                        } else {
                            status = 1;
                        }
                    }
                    Si.getInstance().service.handleError(detail.getId(), status).enqueue(new ResultCallback<Object>() {
                        @Override
                        public void onResponse(Result<Object> result) throws Exception {
                            ProgressBarUtil.dismiss(mThis);
                            ToastUtils.showShort("操作成功");
                            // Posting the handled record lets other screens subscribed on EventBus
                            // update their lists before this activity finishes.
                            EventBus.getDefault().post(new HandleError(detail));
                            finish();
                        }

                        @Override
                        public void onFailure(int code, @NonNull String msg) throws Exception {
                            ProgressBarUtil.dismiss(mThis);
                            ToastUtils.showShort(msg);
                        }
                    });
                }
            });
            findViewById(R.id.handle_error).setVisibility(View.VISIBLE);
            // The "normal" choice is offered only for a location-only sign-in that exists. In
            // every other case "accept" is pre-checked, so pressing the button without picking
            // anything sends 2 or 3 rather than 0.
            if(detail.getType()==1 && detail.getStatus()!= -2){
                normal.setVisibility(View.VISIBLE);
            }else{
                yes.setChecked(true);
            }
        } else if (detail.getRequestStatus() == 4) {
            ActionBarUtil.init(mThis, R.string.wait_detail, new ActionBarUtil.OnBtnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Only two audit outcomes are sent: 1 if the photo is marked normal, otherwise
                    // -1. These match the audit values 1 and -1 shown as normal and abnormal
                    // below.
                    int status = -1;
                    if (photoNormal.isChecked()) {
                        status = 1;
                    }
                    Si.getInstance().service.handlePhoto(detail.getId(), status, reason.getText().toString()).enqueue(new ResultCallback<Object>() {
                        @Override
                        public void onResponse(Result<Object> result) throws Exception {
                            ProgressBarUtil.dismiss(mThis);
                            ToastUtils.showShort("操作成功");
                            EventBus.getDefault().post(new HandlePhoto(detail));
                            finish();
                        }

                        @Override
                        public void onFailure(int code, @NonNull String msg) throws Exception {
                            ProgressBarUtil.dismiss(mThis);
                            ToastUtils.showShort(msg);
                        }
                    });
                }
            });
            findViewById(R.id.handle_photo).setVisibility(View.VISIBLE);
        } else if (detail.getRequestStatus() == 1) {
            ActionBarUtil.init(mThis, R.string.normal_detail);
        } else if (detail.getRequestStatus() == 2) {
            ActionBarUtil.init(mThis, R.string.has_detail);
        }
        ((TextView) findViewById(R.id.name)).setText(detail.getUsername());
        ((TextView) findViewById(R.id.stu_no)).setText(detail.getSid());
        ((TextView) findViewById(R.id.class_name)).setText(detail.getClassName());
        final TextView typeText = findViewById(R.id.type);
        final TextView timeText = findViewById(R.id.time);
        final TextView statusText = findViewById(R.id.status);
        // Type: 1 location, 2 photo, 3 both
        if (detail.getType() == 1) {
            typeText.setText("定位");
            showAddress(detail);
            if (detail.getStatus() == 0) {
                statusText.setText("正常");
            } else if (detail.getStatus() == -1) {
                statusText.setText("异常");
            }
        } else if (detail.getType() == 2) {
            typeText.setText("拍照");
            showPhoto(detail);
            if (detail.getAuditStatus() == 1) {
                statusText.setText("正常");
            } else if (detail.getAuditStatus() == -1) {
                statusText.setText("异常");
            } else if (detail.getAuditStatus() == 0) {
                statusText.setText("待审核");
            }
        } else if (detail.getType() == 3) {
            typeText.setText("定位+拍照");
            showPhoto(detail);
            showAddress(detail);
            if (detail.getStatus() == 0 && detail.getAuditStatus() == 1) {
                statusText.setText("定位正常,拍照正常");
            } else if (detail.getStatus() == 0 && detail.getAuditStatus() == 0) {
                statusText.setText("定位正常,拍照待审核");
            } else if (detail.getStatus() == 0 && detail.getAuditStatus() == -1) {
                statusText.setText("定位正常,拍照不通过");
            } else if (detail.getStatus() == -1 && detail.getAuditStatus() == 1) {
                statusText.setText("定位异常,拍照通过");
            } else if (detail.getStatus() == -1 && detail.getAuditStatus() == 0) {
                statusText.setText("定位异常,拍照待审核");
            } else if (detail.getStatus() == -1 && detail.getAuditStatus() == -1) {
                statusText.setText("定位异常,拍照不通过");
            }
        }
        // This block runs after the type block so that it overrides the status text with the
        // handling outcome. For -2 it also hides the photo and address sections that
        // `showPhoto`/`showAddress` just made visible.
        if (detail.getStatus() == -2) {
            statusText.setText("未签到");
            findViewById(R.id.photo_container).setVisibility(View.GONE);
            findViewById(R.id.address_container).setVisibility(View.GONE);
        } else if (detail.getStatus() == 1 || detail.getStatus() == 4) {
            statusText.setText("已处理不认可");
        } else if (detail.getStatus() == 2 || detail.getStatus() == 3) {
            statusText.setText("已处理认可");
        }
        // Sign time is a nullable millisecond timestamp; without it the time field keeps its
        // layout default.
        if (detail.getSignTime() != null) {
            timeText.setText(TimeUtils.millis2String(detail.getSignTime()));
        }
    }

    /**
     * Makes the address section visible, shows the address as the four parts joined without
     * separators, and makes a tap open `MapActivity` with a `Location` built from the coordinates,
     * sign-in name and that same address.
     */
    private void showAddress(final SignInStudent detail) {
        findViewById(R.id.address_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.address)).setText(detail.getProvince() + detail.getCity() + detail.getDistrict() + detail.getStreet());
        findViewById(R.id.address_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = new Location(detail.getLat(), detail.getLng(), detail.getSignName(), detail.getProvince() + detail.getCity() + detail.getDistrict() + detail.getStreet());
                Bundle bundle = new Bundle();
                bundle.putSerializable("location", location);
                ActivityUtils.startActivity(bundle, MapActivity.class);
            }
        });
    }

    /**
     * Makes the photo section visible and downloads the image as a `File` rather than a drawable.
     * Its local path can then be wrapped in a `LocalMedia` for the full-screen preview and decoded
     * into the `ImageView`. A tap before the download finishes previews an empty list.
     */
    private void showPhoto(SignInStudent detail) {
        findViewById(R.id.photo_container).setVisibility(View.VISIBLE);
        final ImageView photo = findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelector.create(mThis).externalPicturePreview(0, pics);
            }
        });
        Glide.with(mThis).asFile().load(UrlUtil.getImageUrl(detail.getPicUrls())).apply(new RequestOptions().placeholder(R.color.text_light)).into(new ImageViewTarget<File>(photo) {
            @Override
            protected void setResource(@Nullable File resource) {
                if (resource != null) {
                    // The 0 duration and ".JPEG" suffix label the cached file as a still image for
                    // `PictureSelector`.
                    LocalMedia localMedia = new LocalMedia(resource.getPath(), 0, PictureMimeType.ofImage(), ".JPEG");
                    pics.add(localMedia);
                    photo.setImageBitmap(BitmapFactory.decodeFile(resource.getAbsolutePath()));
                }
            }
        });
    }
}
