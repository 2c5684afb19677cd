/*
 * Reads the TID of each tag found by real-time inventory, as a chain of reader replies handled in
 * one callback object. Inventory replies (-119) fill the EPC-keyed map until it holds tagCount
 * tags or retries run out. Then, for each EPC in turn, -123 replies alternate between cancelling
 * and setting an EPC access match, and a set match leads to a TID read. The TID comes back as
 * -127. Every stage retries up to RETRY_TIME, and the final result or failure goes to
 * helper.readerCall under command -64.
 */
package com.sunmi.rfid

import android.text.TextUtils
import android.util.Log
import com.sunmi.rfid.entity.DataParameter
import com.sunmi.rfid.utils.StrUtils

class RealTimeInventoryWithTidCall(private val outer: RealTimeInventoryWithTid, private val map : MutableMap<String,DataParameter>
                                   , private val option : DataParameter): ReaderCall(){

    /**
     * Retry counter for the stage now running; it is reset to 0 whenever the chain moves to a new
     * stage or tag.
     */
    var optTime = 0

    /**
     * Index into tagEpcList of the tag whose TID is being read.
     */
    var optIndex = 0
    var btAryEpc : ByteArray? = null
    /**
     * Snapshot of the map's keys, taken when inventory ends; its order sets the order in which
     * tags are read.
     */
    var tagEpcList : MutableList<String>? = null

    /**
     * True when the pending -123 command is a match cancel, false when it is a match set; a -123
     * reply or failure uses this to choose the next command.
     */
    var epcMatchCancelOpt : Boolean = false

    override fun onSuccess(cmd: Byte, params: DataParameter?) {
        if (outer.helper.isPrintLog())
            Log.i("realInventoryWithTid", String.format("CMD: 0x%02X, params info: %s",
                cmd,
                (params?.toString() ?: "")
            ))
        when (cmd.toInt()) {
            -127 -> {
                //获取到TID信息
                val epc = tagEpcList!![optIndex]
                // The TID is stored and reported only when the reply's EPC equals the expected
                // one; on a mismatch the loop still moves on to the next tag.
                if (TextUtils.equals(epc,params!!.getString("tag_epc"))) {
                    val tag = map[epc]
                    tag!!.put("tag_tid",params.getString("tag_data"))
                    if (outer.helper.readerCall == null
                    ) {
                        outer.helper.optCall = null;
                        outer.helper.unregisterReaderCall();
                        throw NullPointerException("Reader call is Null，please call registerReaderCall()")
                    }
                    outer.helper.readerCall!!.onTag((-64).toByte(), 1.toByte(), tag);
                }
                // Both limits must hold. With tagCount 3 and only 2 EPCs collected, after index 1
                // the check 2<3 passes but 2<2 fails, so the loop ends.
                if (optIndex+1<outer.tagCount && optIndex+1<(tagEpcList?.size ?: 0)) {//执行成功继续下一个

                    optIndex+=1
                    optTime=0
                    epcMatchCancelOpt=true
                    // The old match is cancelled first; the -123 reply to the cancel then sets the
                    // match for the new index.
                    outer.helper.scan.cancelAccessEpcMatch()
                } else {//结束整个循环操作
                    outer.helper.optCall = null;
                    option.put("end_time",System.currentTimeMillis());
                    if (outer.helper.readerCall==null) {
                        outer.helper.unregisterReaderCall();
                        throw NullPointerException("Reader call is Null，please call registerReaderCall()");
                    }
                    // Re-registers the stored readerCall so it receives reader callbacks again
                    // once this chain is done.
                    outer.helper.registerReaderCall(outer.helper.readerCall!!);
                    outer.helper.readerCall!!.onSuccess((-64).toByte(), option);//回调
                }
            }
            -123 -> {
                if (epcMatchCancelOpt) {
                    // 取消匹配后，为当前标签设置EPC匹配
                    if (tagEpcList == null) {
                        // Builds the list from the map's keys if the inventory stage has not
                        // already done so.
                        tagEpcList = ArrayList(map.keys)
                    }
                    val epc = tagEpcList!!.getOrNull(optIndex)
                    if (!epc.isNullOrEmpty()) {
                        val epcArray = StrUtils.stringToStringArray(epc, 2)!!
                        btAryEpc = StrUtils.stringArrayToByteArray(epcArray, epcArray.size)
                        epcMatchCancelOpt = false
                        val result: ByteArray = btAryEpc!!
                        // The byte count is sent as a single length byte, masked to 0xFF.
                        outer.helper.scan.setAccessEpcMatch((result.size and 0xFF).toByte(), result)
                    } else {
                        // Reached when optIndex has no EPC in the list, which means fewer tags
                        // were collected than needed.
                        sendFailedCall(17.toByte(), "realTime inventory with tid tag count size less than " + outer.tagCount)
                    }
                } else {
                    // 匹配成功后读取TID
                    optTime = 0
                    outer.helper.scan.readTag(2.toByte(), outer.btTidWordAdd, outer.btTidWordCnt, outer.btAryPassWord)
                }
            }
            -119 -> {
                // Because the check is <=, inventory can be reissued RETRY_TIME+1 times; with
                // RETRY_TIME 3, optTime 0 to 3 each reissue, so there are 4 reissues.
                if (map.size < outer.tagCount && optTime <= outer.helper.RETRY_TIME) {
                    outer.helper.scan.realTimeInventory(outer.btRepeat)
                    optTime++
                } else {
                    tagEpcList = ArrayList(map.keys)
                    epcMatchCancelOpt = true
                    optTime=0
                    outer.helper.scan.cancelAccessEpcMatch()
                }
            }
        }
    }

    override fun onTag(cmd: Byte, state: Byte, tag: DataParameter?) {
        if (tag!=null) {
            if (outer.helper.isPrintLog())
                Log.i(
                    "realInventoryWithTid", String.format("onTag: State:0x%02X,epc:%s",
                        state,
                        tag.getString("tag_epc")
                    )
                );
            // Only inventory tags are collected. A known EPC is overwritten with the newest data,
            // and a new EPC is dropped once the map holds tagCount entries.
            if (cmd.toInt() == -119) {
                if (map.containsKey(tag.getString("tag_epc"))) {
                    map.put(tag.getString("tag_epc"),tag);
                } else {
                    if (map.size < outer.tagCount) {
                        map.put(tag.getString("tag_epc"), tag);
                    }
                }
            }
        }
    }

    override fun onFailed(cmd: Byte, errorCode: Byte, msg: String?) {
        if (outer.helper.isPrintLog())
            Log.e("realInventoryWithTid", String.format("CMD: 0x%02X, Error Code: 0x%02X, msg info: %s",
                cmd, errorCode,
                msg
            ))
        when (cmd.toInt()) {
            -123 -> {
                // The command that failed is resent based on the flag. If btAryEpc is null,
                // nothing is sent and no callback fires.
                if (optTime < outer.helper.RETRY_TIME) {
                    if (epcMatchCancelOpt) {
                        optTime++
                        outer.helper.scan.cancelAccessEpcMatch()
                    } else {
                        val result: ByteArray? = btAryEpc
                        if (result != null) {
                            optTime++;
                            outer.helper.scan.setAccessEpcMatch(
                                (result.size and 0xFF).toByte(),
                                result
                            );
                        }
                    }
                } else {
                    sendFailedCall(errorCode,msg);
                }
            }
            -119 -> {
                // An inventory failure ends the whole chain at once, with no retry.
                sendFailedCall(errorCode, msg);
            }
            -127 -> {
                // A failed TID read is retried with the same bank, address, count and password.
                if (optTime < outer.helper.RETRY_TIME) {
                    optTime = optTime + 1;
                    outer.helper.scan
                        .readTag(2.toByte(),outer.btTidWordAdd,outer.btTidWordCnt,outer.btAryPassWord);
                } else {
                    sendFailedCall(errorCode, msg);
                }
            }
        }
    }
    /**
     * Clears optCall, reports the failure as command -64 and hands callbacks back to readerCall.
     * If no readerCall is set, it unregisters and throws instead.
     */
    private fun sendFailedCall(errorCode : Byte, msg : String?) {
        outer.helper.optCall = null;
        if (outer.helper.readerCall==null) {
            outer.helper.unregisterReaderCall();
            throw NullPointerException("Reader call is Null，please call registerReaderCall()");
        }
        outer.helper.readerCall!!.onFailed((-64).toByte(), errorCode, msg)
        outer.helper.registerReaderCall(outer.helper.readerCall!!);
    }
}
