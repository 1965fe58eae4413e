/*
 * Collects a feedback message, a phone number and up to four pictures, and posts them as multipart
 * parts through UserHomeViewModel. Two lists move in step: basePhotos keeps each picture's path
 * and mime type for the upload, and lifePhotos feeds the grid adapter with the same paths plus a
 * trailing "" add cell while fewer than four are held. Tapping the last cell opens addPhoto or the
 * previewer, and deleting removes the same index from both lists. Text watchers recolor the submit
 * title, onClick builds and sends the request map, and the feedBackCallBack observer set in
 * initView toasts and closes the screen when the view model emits.
 */
package com.obmerel.wootap.kotlin.activity

import android.Manifest
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ypx.imagepicker.ImagePicker
import com.ypx.imagepicker.bean.MimeType
import com.obmerel.wootap.R
import com.obmerel.wootap.adapter.PicFabuAdapter
import com.obmerel.wootap.bean.HttpNoData
import com.obmerel.wootap.bean.PicInfo
import com.obmerel.wootap.common.MyActivity
import com.obmerel.wootap.kotlin.utils.http.RetrofitUtils
import com.obmerel.wootap.ui.recycleview.SpacesItemWithLandDecoration
import com.obmerel.wootap.utils.PicCropUtils.WXImgPickerPresenter
import com.obmerel.wootap.viewmodel.UserHomeViewModel

import java.io.File

import net.moyokoo.diooto.Diooto
import net.moyokoo.diooto.config.DiootoConfig

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class FeedBackActivity : MyActivity() {
    /**
     * Assigned in initView; onClick relies on it having been set there.
     */
    private lateinit var userHomeViewModel: UserHomeViewModel
    /**
     * Pictures to upload; index i matches lifePhotos index i because the "" cell always sits after
     * every picture.
     */
    var basePhotos :MutableList<PicInfo> = mutableListOf()
    /**
     * Paths shown in the grid, followed by a "" cell acting as the add button whenever fewer than
     * four pictures are held.
     */
    var lifePhotos :MutableList<String> = mutableListOf()
    var photoAdapter : PicFabuAdapter? = null
    override fun initData() {

    }

    override fun initView() {
        getStatusBarConfig().titleBarMarginTop(findViewById<LinearLayout>(R.id.feedback_parent)).init()
        userHomeViewModel=ViewModelProviders.of(this).get(UserHomeViewModel::class.java)
        //注册数据更新观察者对象
        userHomeViewModel.feedBackCallBack.observe(this, Observer<HttpNoData>{
            toast("反馈提交成功")
            finish()
        })
        // The title turns purple only when both the advice and the phone field hold non-blank
        // text; the two watchers keep this rule up to date afterwards.
        if (findViewById<EditText>(R.id.advice_text).text.toString().trim().isNotEmpty()){
            if (findViewById<EditText>(R.id.user_phone).text.toString().trim().isNotEmpty()){
                findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
            }
        }
        findViewById<EditText>(R.id.advice_text).addTextChangedListener(EdtListener())
        findViewById<EditText>(R.id.user_phone).addTextChangedListener(EdtPhoneListener())
        // Seeds the grid with the add cell, so an empty grid still shows one tappable item.
        lifePhotos.add("")
        findViewById<RecyclerView>(R.id.rv_advice).layoutManager = GridLayoutManager(this ,3)
        photoAdapter = PicFabuAdapter(R.layout.item_fabupicadd, lifePhotos)
        findViewById<RecyclerView>(R.id.rv_advice).addItemDecoration(SpacesItemWithLandDecoration(4))//视情况设置间距
        findViewById<RecyclerView>(R.id.rv_advice).adapter = photoAdapter
        photoAdapter?.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        photoAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.iv_fabupic ->{
                    // With fewer than four pictures the last cell is the "" add cell, so the
                    // picker opens; at four the placeholder is gone, the last cell is the fourth
                    // picture, and it is previewed instead.
                    if(position == lifePhotos.size - 1){
                        if(basePhotos.size < 4){
                            addPhoto()
                        }else{
                            // Drops the "" placeholder, which is there only while fewer than
                            // four pictures are held.
                            val images= lifePhotos.filterIndexed{ index, s ->
                                s != ""
                            }.toTypedArray()
                            // Collects the on-screen item views for the first images.size
                            // positions as animation start points; the array allows null entries.
                            val views = arrayOfNulls<View>(images.size)
                            for (i in 0 until images.size) {
                                views[i] = adapter.getViewByPosition(findViewById<RecyclerView>(R.id.rv_advice), i, R.id.iv_fabupic);
                            }
                            Diooto(this)
                                .urls(images)
                                .position(position,0)//查看大图默认显示的图片position
                                .views(*views)//传入动画开始的view数组
                                .type(DiootoConfig.PHOTO)//大图浏览
                                .loadPhotoBeforeShowBigImage { imageView, index -> imageView.displayImage(images[index]) }
                                .start()//开始浏览
                        }
                    }else{
                        // Any cell other than the last is a picture, and its position indexes
                        // images directly because the removed "" entry only ever sits at the end.
                        val images= lifePhotos.filterIndexed{ index, s ->
                            s != ""
                        }.toTypedArray()
                        val views = arrayOfNulls<View>(images.size)
                        for (i in 0 until images.size) {
                            views[i] = adapter.getViewByPosition(findViewById<RecyclerView>(R.id.rv_advice), i, R.id.iv_fabupic);
                        }
                        Diooto(this)
                            .urls(images)
                            .position(position,0)//查看大图默认显示的图片position
                            .views(*views)//传入动画开始的view数组
                            .type(DiootoConfig.PHOTO)//大图浏览
                            .loadPhotoBeforeShowBigImage { imageView, index -> imageView.displayImage(images[index]) }
                            .start()//开始浏览
                    }
                }
                R.id.iv_delete ->{
                    // Both lists drop the same index. Example: with four pictures, deleting index
                    // 1 leaves three in basePhotos, and the check below re-adds the add cell.
                    lifePhotos.removeAt(position)
                    basePhotos.removeAt(position)
                    // Only a drop from four to three needs a new "" cell; with three or fewer the
                    // placeholder is already present.
                    if(basePhotos.size == 3){
                        lifePhotos.add("")
                    }
                    photoAdapter?.notifyDataSetChanged()
                    findViewById<TextView>(R.id.advice_picnum).text = basePhotos.size.toString()+"/4"
                }
            }

        }
        setOnClickListener(R.id.appbar_back,R.id.titlebar_manage_title)
    }

    /**
     * Requests storage and camera permission, then opens a multi-picker capped at 4 minus the
     * pictures already held, e.g. 1 held allows up to 3 more.
     */
    private fun addPhoto(){
        val permissions:RxPermissions=RxPermissions(this)
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
            .subscribe{ aBoolean->
                if(aBoolean!!){
                    ImagePicker.withMulti(WXImgPickerPresenter())//指定presenter
                        .mimeTypes(MimeType.ofImage())//设置要加载的文件类型
                        .setColumnCount(4)//设置列数
                        .showCamera(true)
                        .setSelectMode(1)//设置选择模式
                        .setMaxCount(4-basePhotos.size)//选择数量
                        .pick(
                            this@FeedBackActivity
                        ) { list ->
                            val pics  = mutableListOf<PicInfo>()
                            val paths = mutableListOf<String>()
                            for (i in 0 until list.size){
                                val p = PicInfo()
                                p.type = list[i].mimeType
                                paths.add(list[i].path)
                                p.path = list[i].path
                                pics.add(p)
                            }

                            basePhotos.addAll(pics)
                            // Inserts the new paths just before the "" cell, which keeps it last
                            // and keeps both lists index-aligned.
                            photoAdapter!!.addData(lifePhotos.size-1,paths)
                            // At four pictures the add cell is removed. Example: 2 held plus 2
                            // picked gives ["a","b","c","d",""], so index 4 is removed.
                            if(basePhotos.size==4){
                                photoAdapter!!.remove(lifePhotos.size - 1)
                            }
                            photoAdapter!!.notifyDataSetChanged()
                            // The counter shows basePhotos.size, not the grid size, so the add
                            // cell is never counted.
                            findViewById<TextView>(R.id.advice_picnum).text = basePhotos.size.toString()+"/4"
                        }

                }else{
                    toast("图片选择需要读写手机存储和拍照权限哦，否则无法选择相册图片或拍照哦")
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Submitting needs only non-blank advice text; a blank phone number is still sent, though the
     * title stays grey in that case.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id == R.id.titlebar_manage_title){
            if(findViewById<EditText>(R.id.advice_text).text.toString().trim().isNotEmpty()){
                findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
                val paramsMap:MutableMap<String, RequestBody> = mutableMapOf();
                for (pic in basePhotos){
                    // Blank paths are skipped so no part is built for a missing file.
                    if(pic.path=="") continue
                    val file = File(pic.path) //生成文件
                    //根据类型创建requestBody
                    val requestBody = RequestBody.create(pic.type.toMediaTypeOrNull(), file)
                    // The key carries a "; filename=" suffix so the part name also supplies the
                    // file's name; two files sharing a name map to one key, and the later one
                    // replaces the earlier.
                    paramsMap["attaches\"; filename=\""+ file.getName() ] = requestBody
                }
                // The trimmed text fields go in as plain parts beside the attachments.
                paramsMap["content"] = RetrofitUtils.topRequestBody(findViewById<EditText>(R.id.advice_text).text.toString().trim())
                paramsMap["cellphone"] = RetrofitUtils.topRequestBody(findViewById<EditText>(R.id.user_phone).text.toString().trim())
                // The progress dialog opens before posting; the observer registered in initView
                // closes the activity when feedBackCallBack emits.
                showDialog()
                userHomeViewModel.postFeedBack(paramsMap)
            }else{
                toast("请先输入您的意见或建议")
                findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#A1A1A1"))
            }
        }else if(v.id == R.id.appbar_back){
            finish()
        }
    }

    /**
     * Updates the "n/300" counter from the raw length, spaces included, then reapplies the
     * two-field title color rule.
     */
    inner class EdtListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
        override fun afterTextChanged(s: Editable) {
            findViewById<TextView>(R.id.advice_txtnum).text = "" + s.length.toString()+"/300";
            if(s.toString().trim().isNotEmpty()){
                if(findViewById<EditText>(R.id.user_phone).text.toString().trim().isNotEmpty()){
                    findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
                }else{
                    findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#A1A1A1"))
                }
            }else{
                findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#A1A1A1"))
            }

        }
    }

    /**
     * Mirrors EdtListener for the phone field, without a counter, so the title color reacts to
     * edits in either field.
     */
    inner class EdtPhoneListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
        override fun afterTextChanged(s: Editable) {

            if(s.toString().trim().isNotEmpty()){
                if(findViewById<EditText>(R.id.advice_text).text.toString().trim().isNotEmpty()){
                    findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
                }else{
                    findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#A1A1A1"))
                }
            }else{
                findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#A1A1A1"))
            }

        }
    }
}
