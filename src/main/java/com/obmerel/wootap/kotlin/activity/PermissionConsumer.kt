/*
 * Handles the result of a permission request by exporting the item's phone number, with the stored
 * user name and avatar, as a vCard and opening it. When the permission is granted and external
 * storage is mounted, a background thread fills a ContactStruct from MMKV values. It then
 * downloads the avatar bytes if a URL is stored, composes a vCard 3.0 string with
 * CustomVCardComposer, writes it to vcard.vcf, and starts an ACTION_VIEW intent through
 * UserHomeActivity. Encoding, file, vCard and I/O failures end in a toast, as do a denied
 * permission and unmounted storage.
 */
package com.obmerel.wootap.kotlin.activity

import a_vcard.android.syncml.pim.vcard.ContactStruct
import a_vcard.android.syncml.pim.vcard.VCardComposer
import a_vcard.android.syncml.pim.vcard.VCardException

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.ContactsContract.CommonDataKinds.Phone

import androidx.core.content.FileProvider

import com.hjq.toast.ToastUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tencent.mmkv.MMKV
import com.obmerel.wootap.bean.UserHomeApp
import com.obmerel.wootap.utils.CustomVCardComposer

import io.reactivex.functions.Consumer

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.io.Writer
import java.net.URL
import java.net.URLConnection

internal class PermissionConsumer (
    private val activity: UserHomeActivity,
    private val item: UserHomeApp
) : Consumer<Permission> {
    override fun accept(permission: Permission?) {
        if (permission!!.granted) {
            val state = Environment.getExternalStorageState()
            // Only MEDIA_MOUNTED counts as writable; any other state, read-only included, skips
            // the export.
            if (state == Environment.MEDIA_MOUNTED) {
                // The work runs off the main thread because it may download the avatar over the
                // network and writes a file. A failure there ends in the toast below, on that
                // thread.
                val th = Thread(Runnable {
                    try {
                        val sdcardDir = Environment.getExternalStorageDirectory()
                        // The name is fixed, so each export overwrites the previous card in the
                        // storage root.
                        val file = File(sdcardDir, "vcard.vcf")
                        val composer = CustomVCardComposer()
                        val contactStruct: ContactStruct= ContactStruct()
                        // If defaultMMKV() returns null the name stays unset; a missing key gives
                        // the empty default.
                        MMKV.defaultMMKV()?.let { contactStruct.name = it.decodeString("username", "") }  //联系人姓名
                        // The avatar is fetched only when a non-empty URL is stored. A malformed
                        // URL throws MalformedURLException, which the IOException handler catches.
                        if(MMKV.defaultMMKV()!!.decodeString("useravater", "")!=""){
                            val avater = MMKV.defaultMMKV()!!.decodeString("useravater", "")
                            val url = URL(avater)
                            // Open a connection on that URL.
                            val urlConnection: URLConnection = url.openConnection()
                            // The stream is closed once read, or when reading fails.
                            urlConnection.getInputStream().use { input ->
                                // We create an array of bytes
                                val  data = ByteArray(4096);
                                var  count = 0;
                                val out= ByteArrayOutputStream();
                                // 循环从输入流读取 buffer字节
                                while (input.read(data).also {  count = it; }  != -1) {
                                    // 将buffer 内容写入字节输出流
                                    out.write(data, 0, count)
                                }
                                contactStruct.photoBytes = out.toByteArray()
                            }
                        }
                        // The item's content is added as a mobile number and marked primary, with
                        // an empty label.
                        contactStruct.addPhone(Phone.TYPE_MOBILE,item.content,"",true)
                        val vcardString =
                            composer.createVCard(contactStruct, VCardComposer.VERSION_VCARD30_INT)
                        // The file is opened only for the finished card, and closed even if the
                        // write fails.
                        val outputStream: OutputStream = FileOutputStream(file)
                        val writer: Writer = OutputStreamWriter(outputStream, "UTF-8")
                        writer.use { it.write(vcardString) }
                        // After a successful write this is normally true; the else branch covers a
                        // file that has vanished since.
                        if (file.exists()) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                val contentUri = FileProvider.getUriForFile(
                                    activity.attachActivity,
                                    activity.attachActivity.packageName + ".fileprovider",
                                    file
                                )
                                intent.setDataAndType(contentUri, "text/x-vcard")
                            } else {
                                intent.setDataAndType(Uri.fromFile(file), "text/x-vcard")
                            }
                            // This call is made from the worker thread rather than the main
                            // thread.
                            activity.startActivity(intent)
                        } else {
                            activity.toast("读取失败，文件不存在！")
                        }
                    }  catch (e : UnsupportedEncodingException) {
                        e.printStackTrace()
                        activity.toast("读取失败")
                    } catch (e : FileNotFoundException) {
                        e.printStackTrace()
                        activity.toast("读取失败")
                    } catch (e : VCardException) {
                        e.printStackTrace()
                        activity.toast("读取失败")
                    } catch (e : IOException){
                        e.printStackTrace()
                        activity.toast("读取失败")
                    }
                })
                th.start()
            }else{
                activity.toast("写入失败，SD卡不存在！")
            }
        } else if (permission.shouldShowRequestPermissionRationale) {
            // Whether or not a rationale should be shown, the user gets the same prompt toast and
            // nothing is exported.
            ToastUtils.show("请先授权读取通讯录联系人权限")
        } else {
            ToastUtils.show("请先授权读取通讯录联系人权限")
        }
    }
}
