/*
 * Opens the PictureSelector gallery, the camera or the external preview with a shared setup. Each
 * method builds its selector only when contextParam is an Activity; a null or other value leaves
 * the selector null, so the safe-call chain opens nothing. Gallery and camera both save photos and
 * compressed files to the XiYou folder at the external storage root, skip compressing files under
 * 500 KB, and return under request code 188.
 */
package com.elvavio.android.app.helper

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.PathUtils
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lantabex.android.xiyou.R
import java.io.File

/**
 * 图片选择器帮助类
 */
object PictureSelectorHelper {
    /**
     * 启动图片选择器
     * contextParam：上下文
     * selectionModel：PictureConfig.MULTIPLE多选模式，PictureConfig.SINGLE单选模式
     * enableCrop：默认false，是否开启裁剪
     * maxCount：默认1，最大选择数量
     * mimeType：PictureMimeType.ofImage()或PictureMimeType.ofVideo()或PictureMimeType.ofAudio()、PictureMimeType.ofAll()
     */
    fun start(contextParam: Context?, selectionModel: Int = PictureConfig.MULTIPLE, enableCrop: Boolean = false,
            maxCount: Int = 1, mimeType: Int = PictureMimeType.ofImage()) {
        // Same selector-creation step as in startCamera and preview; any non-Activity argument
        // leaves pictureSelector null.
        val pictureSelector = if (contextParam is Activity) {
            PictureSelector.create(contextParam)
        } else if (contextParam is Fragment) {
            PictureSelector.create(contextParam)
        } else {
            null
        }
        val pictureSelectionModel: PictureSelectionModel? = pictureSelector?.openGallery(mimeType)?.selectionMode(selectionModel)
        // maxSelectNum is applied only in MULTIPLE mode, so maxCount has no effect in SINGLE mode.
        if (selectionModel == PictureConfig.MULTIPLE && pictureSelectionModel != null) {
            pictureSelectionModel.maxSelectNum(maxCount)
        }
        // The crop settings below (1:1 ratio, circular dim layer, free-style frame, rotate and
        // scale) are passed on every call, and enableCrop is the switch that turns cropping on.
        // Because startCamera also uses request code 188, the result handler cannot tell the two
        // apart by code.
        pictureSelectionModel
            ?.imageSpanCount(4)// 每行显示个数
            ?.previewImage(true)// 预览图片
            ?.previewVideo(true)// 预览视频
            ?.isCamera(true)// 是否在列表显示拍照按钮
            ?.isZoomAnim(true)// 图片列表点击缩放效果
            ?.setOutputCameraPath("${PathUtils.getExternalStoragePath()}${File.separator}XiYou")// 自定义拍照保存路径
            ?.enableCrop(enableCrop)// 是否裁剪
            ?.compress(true)// 是否压缩
            ?.minimumCompressSize(500)// 小于500KB的图片不压缩
            ?.withAspectRatio(1, 1)// 裁剪比例
            ?.hideBottomControls(true)// 是否隐藏uCrop工具栏
            ?.compressSavePath("${PathUtils.getExternalStoragePath()}${File.separator}XiYou")// 压缩文件存储路径
            ?.freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            ?.circleDimmedLayer(true)// 是否圆形裁剪
            ?.showCropFrame(false)// 是否显示裁剪外框
            ?.showCropGrid(false)// 是否显示网格线
            ?.previewEggs(true)// 预览图片时 是否增强左右滑动图片体验（图片滑动一半即可看到上一张是否选中）
            ?.rotateEnabled(true)// 裁剪是否可旋转图片
            ?.scaleEnabled(true)// 裁剪是否可放大缩小图片
            ?.videoQuality(0)// 视频录制质量 0 or 1
            ?.videoMaxSecond(30)//显示多少秒以内的视频或音频也可适用
            ?.recordVideoSecond(30)//视频秒数录制
            ?.theme(R.style.picture_default_style)//样式设置 布局配色 等
            ?.forResult(188)
    }

    /**
     * 启动相机拍摄图片
     */
    fun startCamera(contextParam: Context?) {
        val pictureSelector = if (contextParam is Activity) {
            PictureSelector.create(contextParam)
        } else if (contextParam is Fragment) {
            PictureSelector.create(contextParam)
        } else {
            null
        }
        // Camera-only variant: it sets no crop, preview, span or count options, and uses the same
        // paths, compression threshold, theme and request code as start.
        pictureSelector?.openCamera(PictureMimeType.ofImage())
            ?.setOutputCameraPath("${PathUtils.getExternalStoragePath()}${File.separator}XiYou")// 自定义拍照保存路径
            ?.compress(true)// 是否压缩
            ?.minimumCompressSize(500)// 小于500KB的图片不压缩
            ?.compressSavePath("${PathUtils.getExternalStoragePath()}${File.separator}XiYou")// 压缩文件存储路径
            ?.theme(R.style.picture_default_style)//样式设置 布局配色 等
            ?.forResult(188)
    }

    /**
     * Opens the external preview for localMedias starting at index position, which defaults to 0,
     * with the shared theme.
     */
    fun preview(contextParam: Context?, localMedias: List<LocalMedia>, position: Int = 0) {
        val pictureSelector = if (contextParam is Activity) {
            PictureSelector.create(contextParam)
        } else if (contextParam is Fragment) {
            PictureSelector.create(contextParam)
        } else {
            null
        }
        pictureSelector?.themeStyle(R.style.picture_default_style)// 样式设置 布局配色（需放在预览方法之前）
            ?.openExternalPreview(position, localMedias)// 第一个参数是预览第几张，第二个参数是传的数据
    }
}
