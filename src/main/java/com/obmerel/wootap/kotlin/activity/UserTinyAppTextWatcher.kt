/*
 * Follows edits to one app name row and keeps the activity's unsaved-changes flag and title colour
 * in step. An edit that differs from the row's stored content marks that AllApp item as changed,
 * keeps the text in editContent and turns the flag on. An edit that goes back to the stored
 * content clears the row's mark. It then rebuilds every pending update (name, sex, birthday,
 * introduction, changed app rows, avatar, public setting) against the values saved in MMKV, and
 * turns the flag off only when none of them differ.
 */
package com.obmerel.wootap.kotlin.activity

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.tencent.mmkv.MMKV
import com.obmerel.wootap.R
import com.obmerel.wootap.bean.AllApp
import com.obmerel.wootap.bean.UpdateAfterAppInfoList

class UserTinyAppTextWatcher(val observer: UserTinyAppObserver,
                             val addappTinyName: EditText,
                             val list:List<AllApp>,
                             val position:Int): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //如果这个name修改成空时，把hint设回去

        if (s.toString()==""){
            // Clearing the field brings the row's hint back, even for a row that had content of
            // its own.
            addappTinyName.hint=list[position].hint
        }

        //判断改完后的内容和旧的内容是否相同
        if (s.toString() != list[position].content){
            // These AllApp objects are the ones the observer put into userTinyAppList, so the scan
            // below finds this mark.
            list[position].isChanged=1
            list[position].editContent=s.toString()

            //要保存修改
            observer.activity.isAnyInfoChanged=1
            if (observer.activity.findViewById<TextView>(R.id.titlebar_manage_title).text.toString()!=
                observer.activity.resources.getString(R.string.editprofile_over)){
                observer.activity.findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
            }
        }else{
            list[position].isChanged=0

            //检查所有内容是否有变化
            val name=if (MMKV.defaultMMKV()!=null){
                // A missing MMKV instance and a stored empty username both compare the name field
                // against an empty string.
                if (MMKV.defaultMMKV()!!.decodeString("username","")!=""){
                    MMKV.defaultMMKV()!!.decodeString("username","")!!
                }else{""}
            }else {""}

            //名字和原名不同，才需修改提交
            val updateName= if (observer.activity.findViewById<EditText>(R.id.editprofile_name).text.toString() != name) observer.activity.findViewById<EditText>(R.id.editprofile_name).text.toString()
            else ""

            //与原来MMKV保存的数据相同时，不提交更新个人信息
            val updateSex= if (observer.activity.currSex!= MMKV.defaultMMKV()!!.decodeInt("usersex",0)) observer.activity.currSex else -1


            val updateBirthday= if (observer.activity.transferdate!= MMKV.defaultMMKV()!!.decodeString("userbirthday","")) observer.activity.transferdate else ""


            val updateIntroduce= if (observer.activity.findViewById<EditText>(R.id.editprofile_sign).text.toString() != MMKV.defaultMMKV()!!.decodeString("usersign","")
            ) observer.activity.findViewById<EditText>(R.id.editprofile_sign).text.toString() else ""
            val appInfoList: MutableList<UpdateAfterAppInfoList> =ArrayList()
            // Only rows with isChanged set to 1 are collected; the current row was just reset to
            // 0, so it is never among them.
            for (tinyItem in observer.activity.userTinyAppList){
                if (tinyItem.isChanged==1){
                    val appinfo=UpdateAfterAppInfoList()
                    appinfo.appId=tinyItem.appId
                    appinfo.content=tinyItem.editContent
                    appInfoList.add(appinfo)
                }
            }

            //切换个人主页开关
            val updateIsPublic= if (observer.activity.isProfielPublic!= MMKV.defaultMMKV()!!.decodeInt("ispublic",1))
            // When ispublic is unset it is read as 1, so an isProfielPublic of 1 then counts as
            // unchanged.
            observer.activity.isProfielPublic
            else -1

            // Unchanged values are marked by -1 for sex and the public setting and by an empty
            // string for text. For example, a currSex of 2 against a stored 2 gives -1. Any other
            // value, any changed app row or a non-empty avatarPath keeps the flag at 1.
            if (updateName=="" && updateSex== -1 && updateBirthday=="" && updateIntroduce=="" && appInfoList.size<=0 && observer.activity.avatarPath=="" && updateIsPublic==-1){
                //没有需要保存的修改
                observer.activity.isAnyInfoChanged=0
                // This reset is applied even while the title shows editprofile_over, unlike the
                // colour change in the other branch.
                observer.activity.findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#A1A1A1"))
            }else{
                //要保存修改
                observer.activity.isAnyInfoChanged=1
                if (observer.activity.findViewById<TextView>(R.id.titlebar_manage_title).text.toString()!=
                    observer.activity.resources.getString(R.string.editprofile_over)){
                    observer.activity.findViewById<TextView>(R.id.titlebar_manage_title).setTextColor(Color.parseColor("#7148FF"))
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
