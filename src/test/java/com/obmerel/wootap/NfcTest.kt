package com.obmerel.wootap

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import backend.BackendServer
import com.obmerel.wootap.NfcSupport.click
import com.obmerel.wootap.NfcSupport.signedIn
import com.obmerel.wootap.NfcSupport.started
import com.obmerel.wootap.NfcSupport.text
import com.obmerel.wootap.activity.web.CommonWebActivity
import com.obmerel.wootap.kotlin.activity.*
import com.tencent.mmkv.MMKV
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Activate a card (write my link, report its id), read a card; the record rules. */
@RunWith(RobolectricTestRunner::class)
class NfcTest : ScreenTest() {

    @Before
    fun nfcOn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.NFC, Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    private fun link(phone: String) = "https://app.example/user/nfc?uid=" + BackendServer.eidOf(BackendServer.userIdOf(phone))

    private lateinit var active: ActivityController<NfcActiveActivity>

    /** The activation screen as the guide opens it, shown [card] by the NFC service; waits for the outcome. */
    private fun activate(card: NfcCard): NfcActiveActivity {
        val guide = TestSupport.start(ActiveNfcGuideActivity::class.java).get()
        click(guide, R.id.active_guide_btn)
        active = TestSupport.start(NfcActiveActivity::class.java, shadowOf(guide).nextStartedActivity)
        return show(card)
    }

    /** [card] shown to the activation screen opened last; waits for the outcome. */
    private fun show(card: NfcCard): NfcActiveActivity {
        val ready = text(active.get(), R.id.bottomscan_subtip)
        active.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag))
        TestSupport.waitUntil { text(active.get(), R.id.bottomscan_subtip) != ready }
        return active.get()
    }

    @Test
    fun activatingWritesMyLinkToTheCardAndReportsItsId() {
        signedIn("13500000001")
        MMKV.defaultMMKV()!!.encode("nfcurl", link("13500000001"))
        val card = NfcCard(byteArrayOf(4, 0x5A, 0x11, 0x22, 0x33, 0x44, 0x55))
        val screen = activate(card)
        assertEquals(link("13500000001"), card.message!!.records[0].toUri().toString())
        val profile = BackendServer.profileOf("13500000001")
        assertEquals("045a1122334455" to 1, profile["macNfc"] to profile["status"])
        assertEquals(1, MMKV.defaultMMKV()!!.decodeInt("status", 0))
        TestSupport.idleFor(1000)
        assertEquals(ActiveNfcSuccessActivity::class.java.name, started(screen))
    }

    @Test
    fun aCardThatCouldNotBeWrittenIsTakenAgainOnTheNextTap() {
        signedIn("13500000007")
        MMKV.defaultMMKV()!!.encode("nfcurl", link("13500000007"))
        val id = byteArrayOf(4, 7, 7, 7, 7, 7, 7)
        val screen = activate(NfcCard(id, writable = false)) // say it was taken away before the server answered
        assertEquals("芯片激活失败", text(screen, R.id.bottomscan_subtip))
        TestSupport.idleFor(3000)
        click(screen, R.id.nfcactive_btn)
        val card = NfcCard(id)
        assertEquals("恭喜你，芯片激活成功啦", text(show(card), R.id.bottomscan_subtip))
        assertEquals(link("13500000007"), card.message!!.records[0].toUri().toString())
    }

    @Test
    fun activationRefusesCardsTheServerOrTheCardTurnsDown() {
        signedIn("13500000002")
        val locked = NfcCard(byteArrayOf(1, 2, 3, 4, 5, 6, 7), writable = false)
        var screen = activate(locked)
        assertEquals("芯片激活失败", text(screen, R.id.bottomscan_subtip))
        assertNull(locked.message)
        assertEquals(0, MMKV.defaultMMKV()!!.decodeInt("status", 0))
        signedIn("13500000003")
        val again = NfcCard(byteArrayOf(1, 2, 3, 4, 5, 6, 7))
        screen = activate(again)
        assertEquals("该芯片已激活，请勿重新操作", text(screen, R.id.bottomscan_subtip))
        assertNull(again.message)
        TestSupport.idleFor(1000)
        assertTrue(screen.isFinishing)
        screen = activate(NfcCard(byteArrayOf(9, 9)))
        assertEquals("此芯片非官方互碰芯片", text(screen, R.id.bottomscan_subtip))
        TestSupport.idleFor(1000)
        assertEquals(BuyGuideActivity::class.java.name, started(screen))
    }

    private fun ndef(record: NdefRecord) = NdefMessage(record).let {
        Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, NfcCard(byteArrayOf(1, 2, 3, 4), it).tag)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(it))
    }

    @Test
    fun readingACardWithAUserLinkOpensItsPageAndScanOpensTheScanner() {
        TestSupport.loggedIn("13500000004")
        val reader = TestSupport.start(NfcGetActivity::class.java)
        click(reader.get(), R.id.nfcget_qrcode)
        assertEquals(CustomScanCodeActivity::class.java.name, started(reader.get()))
        reader.newIntent(ndef(NdefRecord.createUri(link("13500000004"))))
        val page = shadowOf(reader.get()).nextStartedActivity
        assertEquals(CommonWebActivity::class.java.name, page.component!!.className)
        assertEquals(link("13500000004"), page.getStringExtra("url"))
    }

    @Test
    fun aCardThatStartsTheReaderIsRead() {
        TestSupport.loggedIn("13500000006")
        val reader = TestSupport.start(NfcGetActivity::class.java, ndef(NdefRecord.createUri(link("13500000006")))).get()
        val page = shadowOf(reader).nextStartedActivity
        assertEquals(CommonWebActivity::class.java.name, page.component!!.className)
        assertEquals(link("13500000006"), page.getStringExtra("url"))
    }

    @Test
    fun readingTellsUnwrittenAndUnreadableCards() {
        TestSupport.loggedIn("13500000005")
        fun read(intent: Intent): String? {
            val reader = TestSupport.start(NfcGetActivity::class.java)
            reader.newIntent(intent)
            assertNull(started(reader.get()))
            return text(reader.get(), R.id.bottomscan_subtip)
        }
        assertEquals("该芯片未激活", read(ndef(NdefRecord.createTextRecord("en", "hello"))))
        assertEquals("读取芯片失败", read(ndef(NdefRecord.createMime("text/plain", "x".toByteArray()))))
    }

    @Test
    fun uriRecordsRoundTripWithThePrefixCodes() {
        val writer = Robolectric.buildActivity(NfcActiveActivity::class.java).get()
        val reader = Robolectric.buildActivity(NfcGetActivity::class.java).get()
        val cases = mapOf("https://www.example.com/p" to 2, "http://app.example/user/nfc?uid=1" to 3, "tel:+8613500000006" to 5,
            "ftp://anonymous:anonymous@host/f" to 7, "wootap:card" to 0)
        for ((uri, code) in cases) {
            val record = writer.createUriRecord(uri)
            assertEquals(uri, code, record.payload[0].toInt())
            assertEquals(uri, reader.parse(record).toString())
            assertEquals(uri, record.toUri().toString())
            assertEquals(record, reader.createUriRecord(uri))
        }
        assertFalse(writer.writeTag(NdefMessage(writer.createUriRecord("https://app.example/")), NfcCard(byteArrayOf(1, 2, 3, 4), maxSize = 8).tag))
    }
}
