/*
 * Shows an invite card, made of a remote background image and a QR code of the invite link, and
 * lets the user share or save a snapshot of it. setShareData stores the InviteShare, loads the
 * background and starts an asynchronous load of the user's avatar thumbnail. When that load ends,
 * initQrImg encodes the sharing link as a QR bitmap. The avatar becomes a cropped, scaled, rounded
 * logo, or is left out if loading failed. On every button tap, onClick renders the content view to
 * a bitmap, writes it as a timestamped PNG, and passes the path or the bitmap to
 * OnShareActionListener.
 */
package com.vallazo.fs.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import com.mylhyl.zxing.scanner.encode.QREncode
import com.vallazo.common.dialog.BaseDialog
import com.vallazo.common.dialog.effects.EffectsType
import com.vallazo.common.util.ImageLoaderUtil
import com.vallazo.fs.F
import com.vallazo.fs.R
import com.vallazo.fs.model.InviteShare
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

/**
 * 分享邀请码对话框
 */
class InviteShareDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mData: InviteShare? = null
    private var mListener: OnShareActionListener? = null

    /**
     * This is the view rendered into the shared picture, and its current size sets the picture
     * size.
     */
    private var mRlContent: View? = null
    private var mImgBg: ImageView? = null
    private var mImgQrCode: ImageView? = null

    /**
     * The bundled invite background is shown while loading, for an empty URL and on failure.
     * Images are not cached in memory or on disk, and are decoded as RGB_565.
     */
    private val options = DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.invite_share_bg)
            .showImageForEmptyUri(R.mipmap.invite_share_bg)
            .showImageOnFail(R.mipmap.invite_share_bg)
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun getLayoutResID(): Int {
        return R.layout.invite_share_dialog
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        mRlContent = findViewById(R.id.invite_share_rl_content)
        mImgBg = findViewById<ImageView>(R.id.invite_share_img_bg)
        mImgQrCode = findViewById<ImageView>(R.id.invite_share_img_qr)
    }

    override fun setListener() {
        super.setListener()
        val ids = intArrayOf(R.id.invite_share_btn_wechat
                , R.id.invite_share_btn_moments, R.id.invite_share_btn_qq
                , R.id.invite_share_btn_sina_weibo, R.id.invite_share_btn_save)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

        /**
         * Every tap, the save button included, first renders mRlContent and writes it to a new
         * PNG. The four share buttons pass its path, which is empty if writing failed, and close
         * the dialog. The save button passes the bitmap itself and leaves the dialog open.
         */
        override fun onClick(v: View?) {

            //生成分享图片路径
            val bitmap = createBitmap(mRlContent!!)
            val imgPath = if (bitmap != null) {
                savePicture(mContext, bitmap)
            } else {
                ""
            }

            when (v?.id) {
                R.id.invite_share_btn_wechat -> {
                    mListener?.shareByWechat(imgPath)
                    dismiss()
                }
                R.id.invite_share_btn_moments -> {
                    mListener?.shareByMoment(imgPath)
                    dismiss()
                }
                R.id.invite_share_btn_qq -> {
                    mListener?.shareByQQ(imgPath)
                    dismiss()
                }
                R.id.invite_share_btn_sina_weibo -> {
                    mListener?.shareBySinaWeibo(imgPath)
                    dismiss()
                }
                R.id.invite_share_btn_save -> {
                    if (bitmap != null) {
                        mListener?.savePic(bitmap)
                    }
                }
            }
        }

    /**
     * Loads the image through the shared ImageLoader without a target view. Failure, cancellation
     * and completion all lead to initQrImg, and only completion supplies a 300-pixel square crop
     * as the logo.
     */
    private fun generateQrCode(imgUrl: String) {
        ImageLoader.getInstance().loadImage(imgUrl, object : ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                initQrImg(null)
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                initQrImg(centerSquareScaleBitmap(loadedImage, 300))
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                initQrImg(null)
            }
        })
    }

    /**
     * 初始化二维码图片控件
     */
    private fun initQrImg(loadedImage: Bitmap?) {
        // Builds a 518-pixel black QR code with no margin from the sharing link. A loaded logo is
        // first shrunk to 126 by 126 and given rounded corners.
        val bitmap: Bitmap? = QREncode.Builder(mContext).setColor(Color.parseColor("#000000"))
                .setContents(mData?.sharingLink.toString()).setMargin(0).setSize(518)
                .setLogoBitmap(if (loadedImage != null) setImgSize(loadedImage, 126, 126) else null).build().encodeAsBitmap()
        mImgQrCode!!.setImageBitmap(bitmap)
    }

    /**
     * 初始化数据
     */
    fun setShareData(data: InviteShare) {
        mData = data
        ImageLoaderUtil.display(data.backgroundImg, mImgBg, options)
        generateQrCode(F.mUser.headUrlThumbnail ?: "")
    }

    private fun createBitmap(view: View): Bitmap {
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.TRANSPARENT)
        view.draw(canvas)
        return bmp
    }

    /**
     * 中心方形裁剪图
     *
     * @param sourceBmp    原bitmap
     * @param edgeLength   正方形边长
     * @return             新bitmap
     */
    private fun centerSquareScaleBitmap(sourceBmp: Bitmap?, edgeLength: Int): Bitmap? {
        if (sourceBmp == null || edgeLength <= 0) {
            return null
        }

        var result: Bitmap? = sourceBmp
        val widthOrg = sourceBmp.width
        val heightOrg = sourceBmp.height

        // Only images larger than the edge on both sides are cropped; otherwise the source is
        // returned unchanged, so a 200 by 500 avatar keeps its shape.
        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            //压缩到一个最小长度是edgeLength的bitmap
            val longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg)
            val scaledWidth = if (widthOrg > heightOrg) longerEdge else edgeLength
            val scaledHeight = if (widthOrg > heightOrg) edgeLength else longerEdge
            val scaledBmp: Bitmap
            try {
                scaledBmp = Bitmap.createScaledBitmap(sourceBmp, scaledWidth, scaledHeight, true)
            } catch (e: Exception) {
                return null
            }

            //从图中截取正中间的正方形部分
            val xTopLeft = (scaledWidth - edgeLength) / 2
            // Takes the centred square: for 450 by 300 the offsets are (450 - 300) / 2 = 75 and 0,
            // giving the middle 300 by 300.
            val yTopLeft = (scaledHeight - edgeLength) / 2

            try {
                result = Bitmap.createBitmap(scaledBmp, xTopLeft, yTopLeft, edgeLength, edgeLength)
                // The intermediate scaled bitmap is recycled once the crop exists; the source
                // bitmap from the loader is left alone.
                scaledBmp.recycle()
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
                return null
            }
        }

        return result
    }

    /**
     * 设置图片大小，新生成
     */
    private fun setImgSize(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // 获得图片的宽，高
        val width = bm.width
        val height = bm.height

        // 设置想要的大小
        // 计算缩放比例
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height

        // 取得想要缩放的matrix参数
        val matrix = Matrix()
        // Width and height are scaled independently, so a non-square input is stretched to the
        // requested size. A 300 by 300 crop scaled to 126 gets a factor of 0.42 on both axes.
        matrix.postScale(scaleWidth, scaleHeight)

        // 得到新的图片
        val newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
        return createRoundedCornerBitmap(newBitmap)
    }

    /**
     * 生成圆角图片
     */
    private fun createRoundedCornerBitmap(bitmap: Bitmap): Bitmap {
        try {
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val color = 0xff000000.toInt()
            val paint = Paint()
            val src = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(Rect(0, 0, bitmap.width, bitmap.height))
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = color
            // Paints an opaque rounded rectangle with 24-pixel corner radii as a mask. SRC_IN then
            // keeps the bitmap's pixels only inside the mask, leaving the corners transparent.
            canvas.drawRoundRect(rectF, 24f, 24f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, src, src, paint)
            return output
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            return bitmap
        }
    }

    /**
     * 保存bitmap到本地
     */
    private fun savePicture(context: Context, bitmap: Bitmap): String {
        var imgPath: String
        //获取系统时间
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val date = GregorianCalendar().time
        // File names come from the current time to the second, so two saves within the same second
        // write the same file and the later one replaces the earlier.
        val imgName = formatter.format(date) + ".png"

        var fileOutputStream: FileOutputStream? = null
        //保存图片到本地
        try {
            val folderPath = F.shareFolder
            val file = File(folderPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            val fileImg = File(folderPath, imgName)
            if (!fileImg.exists()) {
                fileImg.createNewFile()
            }
            fileOutputStream = FileOutputStream(fileImg)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            imgPath = fileImg.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            imgPath = ""
            runCatching { fileOutputStream?.close() }
            CrashReport.postCatchedException(e)
        }

        return imgPath
    }

    fun setOnShareActionListener(listener: OnShareActionListener) {
        mListener = listener
    }

    interface OnShareActionListener {
        fun shareByWechat(imgPath: String)
        fun shareByMoment(imgPath: String)
        fun shareByQQ(imgPath: String)
        fun shareBySinaWeibo(imgPath: String)
        fun savePic(bitmap: Bitmap)
    }

}
