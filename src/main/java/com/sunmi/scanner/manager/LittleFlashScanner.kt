/*
 * Drives a serial barcode scan module through a device service. After init registers for service
 * connection, onServiceConnected opens the device with a pid/vid list and registers this object as
 * the receiver for incoming frames. Outgoing work from start, stop, setParams and the version
 * query runs on a cached thread pool and writes fixed command frames through sendData, which
 * reopens a closed port first. Incoming frames are checksum-checked, then read as an ACK or NAK
 * for the command held in cmdType, or as scan data that is acknowledged and passed to the result
 * callback. Setting a scan mode starts a handshake, mode and format chain, one step per ACK.
 */
package com.sunmi.scanner.manager

import android.os.RemoteException
import com.sunmi.scanner.IDeviceCallback
import com.sunmi.scanner.IDeviceControl
import com.sunmi.scanner.connector.DataReceiver
import com.sunmi.scanner.connector.InitStatusCallback
import com.sunmi.scanner.connector.ScanResultCallback
import com.sunmi.scanner.entity.DataMap
import com.sunmi.scanner.io.DeviceControl
import com.sunmi.scanner.utils.ByteUtils
import com.sunmi.scanner.utils.LogUtils
import com.sunmi.sdk.ServiceConnectStatus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * There is one instance per process, reached through getInstance, because the constructor is
 * private. The object is the DataReceiver registered on the device control. It is also the
 * ServiceConnectStatus listener that init adds and release removes.
 */
class LittleFlashScanner private constructor() : AbstractScanManager(), DataReceiver,
    ServiceConnectStatus {

    /**
     * Matches the second byte of an incoming NAK frame. It is also the opcode of the NAK packet
     * that handleData sends back when it throws.
     */
    private val PROCODE_CMD_NAK: Byte = 0xD1.toByte()
    /**
     * Third byte expected in both ACK and NAK frames, and the status byte of every packet built
     * with ByteUtils.packet in this class.
     */
    private val STATUS_FIRST_TEMP: Byte = 0X00
    /**
     * First byte of an incoming ACK frame and the source byte of packets built here; an incoming
     * NAK is matched on a different first byte, 0x05.
     */
    private val SOURCE_HOST: Byte = 0x04
    /**
     * Opcode of the frame start() sends, only in mode 1.
     */
    private val PROCODE_START: Byte = 0xE4.toByte()
    /**
     * Opcode of the frame stop() sends, only in mode 1.
     */
    private val PROCODE_STOP: Byte = 0xE5.toByte()
    /**
     * Second byte of an incoming ACK frame, and also the opcode of the ACK this class sends back
     * after each scan-data frame.
     */
    private val PROCODE_CMD_ACK: Byte = 0xD0.toByte()
    /**
     * Device type handed to openDevice in onServiceConnected.
     */
    private val type: Int = 3

    /**
     * Cached pool behind newHandlerWork. It starts threads as needed, so submitted tasks can run
     * at the same time and in no guaranteed order. For example, a start() and a stop() called back
     * to back may reach the device either way round.
     */
    private val mService: ExecutorService = Executors.newCachedThreadPool()

    /**
     * LittleFlashScanner used as an expression here names the companion object, so this tag is the
     * companion's JVM class name, not the outer class's.
     */
    private val tag: String = LittleFlashScanner.javaClass.name

    /**
     * 0 - 连续扫描 ---> 不能开停止
     * 1 - 指令触发 ---> start stop 执行
     * 2 - 自动感应
     */
    private var mScanMode: Int = 0

    /**
     * 当前下发指令的类型
     */
    private var cmdType: Int = -1

    /**
     * Set by init and read by the service and device callbacks; reading it before init has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mInitStatusCallback: InitStatusCallback
    /**
     * Set only through setScanResultCallback. Every use is guarded by isInitialized, so frames and
     * status changes before a callback is set are handled with no report.
     */
    internal lateinit var mScanResultCallback: ScanResultCallback
    /**
     * Created only in the openDevice success callback. Until then sendData, release and
     * unRegisterScanResultCallback skip all device work.
     */
    internal lateinit var mIDeviceControl: DeviceControl

    /**
     * Built in init and sent, as its JSON string under the key "content", when onServiceConnected
     * opens the device.
     */
    private lateinit var mPVIdList: JSONArray // 需要处理的pId/vId设备列表

    /**
     * 是否需要结果输出
     */
    private var mScanResultOutFlag = true


    /**
     * Rebuilds the list from scratch on each call, so a second init replaces the pairs rather than
     * appending; it always ends up holding exactly two pid/vid pairs.
     */
    private fun initPVId() {
        mPVIdList = JSONArray()
        val p1 = JSONObject()
        p1.put("pid", 28681)
        p1.put("vid", 8401)
        mPVIdList.put(p1)
        val p2 = JSONObject()
        p2.put("pid", 50)
        p2.put("vid", 12879)
        mPVIdList.put(p2)
    }

    /**
     * 发送数据
     */
    fun sendData(data: ByteArray?) {
        // Without an opened device the frame is dropped with no error, so commands issued before
        // onServiceConnected succeeds are lost.
        if (this::mIDeviceControl.isInitialized) {
            if (!mIDeviceControl.isOpen) {
                // Integer.parseInt("0") is 0. Any other return from reOpen means the port could
                // not be reopened, and the frame is dropped with no report.
                if (mIDeviceControl.reOpen(null) != Integer.parseInt("0")) {
                    return
                }
            }
            // Whatever the caller passed is forwarded as is, including the null frame a setter
            // produces when its value matched no case.
            mIDeviceControl.sendData(data)
        }
    }

    /**
     * 接收数据的回调，扫描结果可以在此方法获取
     *
     * @param data 从串口中读到的数据
     */
    override fun onDataReceived(data: ByteArray) {
        // Runs on whatever thread the device control delivers on. handleData parses and sends its
        // ACK inline on that thread; only the NAK after an exception goes to the pool.
        handleData(data)
    }


    /**
     * 初始化
     */
    override fun init(iInitStatusListener: InitStatusCallback): Boolean {
        // Order matters: the callback and the pid/vid list must exist before
        // addServiceConnectStatus, because onServiceConnected reads both.
        mInitStatusCallback = iInitStatusListener
        LogUtils.i(tag, "LittleFlashScannerManager init")
        initPVId()
        addServiceConnectStatus(this)
        // Always returns true. Whether the device really opened is reported later, through
        // mInitStatusCallback.
        return true
    }

    /**
     * A frame ends in 2 checksum bytes, which may be preceded by 0x0D 0x0A. It starts with an
     * 8-byte header when byte 0 is 0xFF, or 5 bytes otherwise. ACK and NAK frames are matched on
     * their first three bytes and advance or reset cmdType; every other frame is treated as scan
     * data.
     */
    private fun handleData(data: ByteArray?) {
        if (data == null) {
            return
        }
        try {
            val dataLength = data.size
            // At least 3 bytes are needed, because the ACK and NAK checks below read data[2].
            if (dataLength <= 2) {
                return
            }

            // 0.校验和 与 发送指令内容校验和
            val checkSums = ByteArray(2)
            // 根据报文去掉末尾2字节（校验和2字节），得到校验数据
            ByteUtils.checkSum(data, dataLength - 2, checkSums)
            LogUtils.i(
                tag,
                "LittleFlashScannerManager handleData dataHex=${ByteUtils.byteArrToHex(data)},hex=${
                    ByteUtils.byteArrToHex(
                        checkSums
                    )
                }"
            )
            // 判断校验和是否一致
            if (!(checkSums[0] == data[dataLength - 2] && checkSums[1] == data[dataLength - 1])) {
                // A frame whose last two bytes differ from the checksum of the bytes before them
                // is dropped silently: no NAK and no callback.
                return
            }
            // 1.验证是否为应答数据
            if (data[0] == SOURCE_HOST && data[1] == PROCODE_CMD_ACK && data[2] == STATUS_FIRST_TEMP) {
                LogUtils.i(tag, "LittleFlashScannerManager handleData CMD_ACK cmdType=$cmdType")
                // cmdType holds the command awaiting this ACK: 0 start, 1 stop, 2 handshake, 3
                // mode, 4 format, -1 none. Cases 2 and 3 send the next frame of the setup chain,
                // which sets cmdType again. That way handshake, mode and format go out one per
                // ACK.
                when (cmdType) {
                    -1 -> {
                        // 没有待应答的指令，不需要处理
                    }
                    0 -> {
                        // 开启
                        if (this::mScanResultCallback.isInitialized) {
                            // A start ACK reports code "2". cmdType stays 0 here, so each further
                            // ACK also reports "2" until something changes cmdType.
                            mScanResultCallback.onScanResultAvailable("", null, "2", "")
                        }
                    }
                    1 -> {
                        // 关闭 
                        if (this::mScanResultCallback.isInitialized) {
                            // A stop ACK reports code "3"; cmdType stays 1 in the same way as for
                            // start.
                            mScanResultCallback.onScanResultAvailable("", null, "3", "")
                        }
                    }
                    2 -> {
                        // 软件握手
                        when (mScanMode) {
                            // Example: setParams with ScanMode=1 sends the handshake and sets
                            // cmdType to 2. Its ACK lands here, and hostMode sends the mode frame
                            // and sets cmdType to 3. A mode outside 0..2 sends nothing and leaves
                            // cmdType at 2.
                            0 -> {
                                // 连续扫描
                                continuousMode()
                            }
                            1 -> {
                                // 指令触发
                                hostMode()
                            }
                            2 -> {
                                // 自动感应
                                automaticInduction()
                            }
                        }
                    }
                    // Mode acknowledged: the format frame follows and cmdType becomes 4.
                    3 -> {
                        // 格式化
                        packageFormat()
                    }
                    // Format acknowledged: the setup chain is finished, "4" is reported and
                    // cmdType goes back to -1 below.
                    4 -> {
                        if (this::mScanResultCallback.isInitialized) {
                            mScanResultCallback.onScanResultAvailable("", null, "4", "")
                        }
                        cmdType = -1
                    }
                }
                // An ACK frame is never treated as scan data, whatever cmdType holds.
                return
            }
            // 如果是NAK，说明上一条指令存在错误
            // 返回：表示上一条数据或指令存在问题，请再发一次
            if (data[0] == 0x05.toByte() && data[1] == PROCODE_CMD_NAK && data[2] == STATUS_FIRST_TEMP) {
                LogUtils.i(tag, "LittleFlashScannerManager handleData CMD_NAK cmdType=$cmdType")
                // A NAK reports a failure only for a pending start or stop. A NAK during the setup
                // chain is only logged. The chain ends there, because cmdType is reset below.
                when (cmdType) {
                    -1 -> {
                        // 没有待应答的指令，不需要处理
                    }
                    0 -> {
                        // 开启
                        if (this::mScanResultCallback.isInitialized) {
                            // Code "-4": the module rejected the start frame.
                            mScanResultCallback.onScanResultAvailable("", null, "-4", "")
                        }
                    }
                    1 -> {
                        // 关闭
                        if (this::mScanResultCallback.isInitialized) {
                            // Code "-5": the module rejected the stop frame.
                            mScanResultCallback.onScanResultAvailable("", null, "-5", "")
                        }
                    }
                }
                // Every NAK clears the pending command, and no retry is made here.
                cmdType = -1
                return
            }
            // 2.处理扫码模块数据（数据长度至少大于4）
            if (data.size <= 4) {
                // Shorter frames are dropped. A frame still shorter than its header plus tail
                // gives a negative array length below, which throws into the catch block. For
                // example, a 9-byte frame starting 0xFF without 0x0D 0x0A gives 9 - 10 = -1.
                return
            }
            var scanData: String
            var bytes: ByteArray
            // 带有0xff标识字节，数据从第8字节开始
            if (data[0] == 0xff.toByte()) {
                // 判断是否带有分包标志 结尾是否带 0d 0a
                if (0x0d.toByte() == data[dataLength - 4] && 0x0a.toByte() == data[dataLength - 3]) {
                    // Example: a 20-byte frame starting 0xFF, with 0x0D 0x0A at indexes 16 and 17,
                    // keeps 20 - 12 = 8 bytes at indexes 8 to 15. The 8-byte header, the 0x0D 0x0A
                    // and the 2 checksum bytes are dropped.
                    val temp = ByteArray(data.size - 12)
                    System.arraycopy(data, 8, temp, 0, temp.size)
                    // The same range is decoded with the platform default charset for the text
                    // result, while temp keeps the raw bytes for the callback.
                    scanData = String(data, 8, data.size - 12)
                    bytes = temp
                } else {
                    // Without 0x0D 0x0A only the header and the checksum are removed: a 20-byte
                    // frame keeps 20 - 10 = 10 bytes, indexes 8 to 17.
                    val temp = ByteArray(data.size - 10)
                    System.arraycopy(data, 8, temp, 0, temp.size)
                    scanData = String(data, 8, data.size - 10)
                    bytes = temp
                }
            } else { // 没有预留0xff标识字节，直接从第5字节开始
                if (0x0d.toByte() == data[dataLength - 4] && 0x0a.toByte() == data[dataLength - 3]) {
                    // Example: a 16-byte frame not starting with 0xFF, with 0x0D 0x0A at indexes
                    // 12 and 13, keeps 16 - 9 = 7 bytes, at indexes 5 to 11.
                    val temp = ByteArray(data.size - 9)
                    System.arraycopy(data, 5, temp, 0, temp.size)
                    scanData = String(data, 5, data.size - 9)
                    bytes = temp
                } else {
                    // Without 0x0D 0x0A a 16-byte frame keeps 16 - 7 = 9 bytes, indexes 5 to 13,
                    // dropping only the 5-byte header and 2 checksum bytes.
                    val temp = ByteArray(data.size - 7)
                    System.arraycopy(data, 5, temp, 0, temp.size)
                    scanData = String(data, 5, data.size - 7)
                    bytes = temp
                }
            }
            // 回复应答，防止数据错乱
            val cmdAck =
                ByteUtils.packet(
                    PROCODE_CMD_ACK,
                    SOURCE_HOST,
                    STATUS_FIRST_TEMP,
                    null
                )
            LogUtils.i(
                tag,
                "LittleFlashScannerManager handleData 发送应答数据:${ByteUtils.byteArrToHex(cmdAck)}"
            )
            // The ACK is sent even when mScanResultOutFlag is false, so the module is still
            // answered while results are being held back.
            sendData(cmdAck)
            // The flag is false only after stop() in mode 0. start(), and stop() in any other
            // mode, set it back to true.
            if (mScanResultOutFlag) {
                if (this::mScanResultCallback.isInitialized) {
                    // Code "0" carries both the decoded text and the raw payload bytes.
                    mScanResultCallback.onScanResultAvailable(scanData, bytes, "0", "")
                }
            }
        } catch (e: Exception) {
            // Reached by any exception in the try block above, including a negative array length
            // from a frame too short for its header and tail.
            e.printStackTrace()
            // The NAK is sent from the pool rather than inline, so it can go out after the "-3"
            // callback below.
            newHandlerWork {
                val cmdAck =
                    ByteUtils.packet(
                        PROCODE_CMD_NAK,
                        SOURCE_HOST,
                        STATUS_FIRST_TEMP,
                        null
                    )
                LogUtils.i(
                    tag,
                    "LittleFlashScannerManager handleData exception sendData:${ByteUtils.byteArrToHex(cmdAck)}"
                )
                sendData(cmdAck)
            }
            try {
                // Reports "-3". A RemoteException from the callback is caught here; any other
                // exception from it propagates to the caller of onDataReceived.
                if (this::mScanResultCallback.isInitialized) {
                    mScanResultCallback.onScanResultAvailable("", null, "-3", "")
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 注册扫码结果监听
     *
     * @param callback 扫码结果监听对象
     */
    override fun setScanResultCallback(callback: ScanResultCallback) {
        // Replaces any earlier callback. No results or status codes are delivered until this has
        // been called.
        mScanResultCallback = callback
    }

    /**
     * 手动触发扫码
     */
    override fun start() {
        LogUtils.i(tag, "LittleFlashScannerManager start() 1111")
        // Runs on the pool, so start() returns before anything is sent.
        newHandlerWork {
            try {
                LogUtils.i(tag, "LittleFlashScannerManager start() 2222")
                // Output is turned on in every mode, even though a frame is only sent in mode 1.
                mScanResultOutFlag = true
                // Only mode 1 sends a start frame; in modes 0 and 2, start() just turns result
                // output back on.
                if (mScanMode == 1) {
                    val cmdOpen =
                        ByteUtils.packet(
                            PROCODE_START,
                            SOURCE_HOST,
                            STATUS_FIRST_TEMP,
                            null
                        )
                    // Set before sendData, so handleData matches the reply to this start and
                    // reports "2" or "-4".
                    cmdType = 0
                    LogUtils.i(
                        tag,
                        "LittleFlashScannerManager start send hex=${ByteUtils.byteArrToHex(cmdOpen)}"
                    )
                    sendData(cmdOpen)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.i(tag, "LittleFlashScannerManager start 异常：$e")
            }
        }
    }

    /**
     * 停止扫码
     */
    override fun stop() {
        LogUtils.i(tag, "LittleFlashScannerManager stop() 1111")
        // Runs on the pool like start(), so stop() also returns before anything is sent.
        newHandlerWork {
            try {
                LogUtils.i(tag, "LittleFlashScannerManager stop() 2222")
                mScanResultOutFlag = true
                // In mode 0 nothing is sent to the module; only result output is switched off,
                // which handleData checks before each scan result.
                if (mScanMode == 0) {
                    mScanResultOutFlag = false
                    return@newHandlerWork
                }

                // Mode 1 sends the stop frame. Mode 2 and any other mode send nothing and leave
                // output on.
                if (mScanMode == 1) {
                    val cmdClose = ByteUtils.packet(
                        PROCODE_STOP,
                        SOURCE_HOST,
                        STATUS_FIRST_TEMP,
                        null
                    )
                    // Pending command 1, so the reply maps to "3" or "-5" in handleData.
                    cmdType = 1
                    LogUtils.i(
                        tag,
                        "LittleFlashScannerManager stop send hex=${ByteUtils.byteArrToHex(cmdClose)}"
                    )
                    sendData(cmdClose)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 反注册扫码结果监听
     */
    override fun unRegisterScanResultCallback() {
        // Closes the device if one was opened, but keeps the callback set.
        if (this::mIDeviceControl.isInitialized) {
            closeDevice(mIDeviceControl.deviceId)
        }
        if (this::mScanResultCallback.isInitialized) {
            // Reported whenever a callback is set, even if no device was ever opened.
            mScanResultCallback.onScanResultAvailable("", null, "1", "")
        }
    }

    /**
     * 扫码库版本
     */
    override fun version(): String {
        // A fixed string reported as this library's version. It is not read from the device;
        // getScanEngineVersion queries the device instead.
        return "SunMiScannerManager-230531-1.1.8"
    }


    /**
     * Asks the module for its engine version with a fixed frame. Nothing here waits for or parses
     * the reply, which handleData receives like any other frame.
     */
    fun getScanEngineVersion() {
        newHandlerWork {
            try {
                val msg = byteArrayOf(0x04, 0xA3.toByte(), 0x04, 0x00, 0xFF.toByte(), 0x55)
                LogUtils.i(
                    tag,
                    "LittleFlashScannerManager getScanEngineVersion send hex=${
                        ByteUtils.byteArrToHex(
                            msg
                        )
                    }"
                )
                sendData(msg)
                // Clears any pending command, so an ACK to this query is not taken as finishing a
                // start, stop or setup step.
                cmdType = -1
            } catch (e: Throwable) {
                // 将异常信息保存到日志当中
                LogUtils.e(tag, "LittleFlashScannerManager getScanEngineVersion 异常:$e")
            }
        }

    }

    /**
     * 释放服务，断开连接
     */
    override fun release() {
        // Closes the device if one was opened and stops listening for service connection changes.
        // Only init registers the listener again.
        if (this::mIDeviceControl.isInitialized) {
            closeDevice(mIDeviceControl.deviceId)
        }
        removeServiceConnectStatus(this)
    }


    /**
     * 设置参数
     *
     * @param params 参数
     */
    override fun setParams(params: Map<String, String>) {
        // Settings are applied on the pool in the fixed order below, whatever order the map holds
        // them in.
        newHandlerWork {
            try {
                LogUtils.i(
                    tag,
                    "LittleFlashScannerManager setParams params=${params.toString()}"
                )
                /**
                 * data mode use for set single model
                 * @param ScanMode Continuous mode
                 *
                 * Scan trigger
                 */
                val scanMode: Int = ByteUtils.getMapValue("ScanMode", params)

                /**
                 * @param SensitivityLevel sensitivity
                 */
                val sensitivityLevel = ByteUtils.getMapValue("SensitivityLevel", params)

                /**
                 * @param IntervalTime Time interval setting between scannings
                 */
                val intervalTime = ByteUtils.getMapValue("IntervalTime", params)


                /**
                 *  one-dimeat.Long/Short bar code
                 * @param G1DBarcodeSwitch one-dimeat.Long/Short bar code
                 *
                 */
                val G1DBarcodeSwitch: Int = ByteUtils.getMapValue("G1DBarcodeSwitch", params)

                /**
                 *
                 * two-dimeat.QR code/Pharmaceutical bar code
                 * @param G2DBarcodeSwitch two-dimeat.QR code/Pharmaceutical bar code
                 *
                 */
                val G2DBarcodeSwitch: Int = ByteUtils.getMapValue("G2DBarcodeSwitch", params)
                /**
                 * @param AllBarcodeSwitch all, one-deimat or two-dimeat
                 */
                val allBarcodeSwitch: Int = ByteUtils.getMapValue("AllBarcodeSwitch", params)
                /**
                 * @param PosLightsControl The default opening of the scan light
                 */
                val posLightsControl = ByteUtils.getMapValue("PosLightsControl", params)
                /**
                 * @param SameCodeDelay Interval setting of identical codes
                 */
                val sameCodeDelay = ByteUtils.getMapValue("SameCodeDelay", params)
                /**
                 * @param TransmitNoRead Transmit no read
                 */
                val transmitNoRead = ByteUtils.getMapValue("TransmitNoRead", params)

                /**
                 * @param DurationInScan The period of time during which the Scan Button can trigger a scan
                 */
                val durationInScan = ByteUtils.getMapValue("DurationInScan", params)

                // object1：扫描模式
                if (scanMode != -1) {
                    // The new mode is stored before the handshake is sent, because the handshake's
                    // ACK reads mScanMode to choose the mode frame.
                    mScanMode = scanMode
                    // 握手后切换扫描模式
                    softwareHandshake()
                }

                // Each remaining setting is skipped when its value is -1, and otherwise sent at
                // once, without waiting for the setup chain's ACKs. Any ACK these frames draw is
                // read against whatever cmdType holds when it arrives.
                if (sensitivityLevel != -1) {
                    setSensitivityLevel(sensitivityLevel)
                }

                if (posLightsControl != -1) {
                    setPosLightsControl(posLightsControl)
                }

                // The 1D switch takes 0 or 1, the 2D switch 2 or 3, and the all-codes switch 4 or
                // 5. Any other value not equal to -1 still reaches the setter and matches no case.
                if (G1DBarcodeSwitch != -1) {
                    set1DBarcodeSwitch(G1DBarcodeSwitch)
                }

                if (G2DBarcodeSwitch != -1) {
                    set2DBarcodeSwitch(G2DBarcodeSwitch)
                }

                if (allBarcodeSwitch != -1) {
                    setAllBarcodeSwitch(allBarcodeSwitch)
                }

                if (intervalTime != -1) {
                    setIntervalTime(intervalTime)
                }

                if (sameCodeDelay != -1) {
                    setOutputIntervalOfSameCode(sameCodeDelay)

                }
                if (transmitNoRead != -1) {
                    setTransmitNoRead(transmitNoRead)

                }
                if (durationInScan != -1) {
                    setDurationInScan(durationInScan)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Maps values 0 to 7 to fixed frames. Any other value leaves send null, which is still logged
     * and passed to sendData.
     */
    private fun setDurationInScan(durationInScan: Int) {
        try {
            var send: ByteArray? = null
            when (durationInScan) {
                0 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x0A,
                        0xFE.toByte(),
                        0x95.toByte()
                    )
                    send = msg
                }
                1 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x1E,
                        0xFE.toByte(),
                        0x81.toByte()
                    )
                    send = msg
                }
                2 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x28,
                        0xFE.toByte(),
                        0x77.toByte()
                    )
                    send = msg
                }
                3 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x32,
                        0xFE.toByte(),
                        0x6D.toByte()
                    )
                    send = msg
                }
                4 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x64,
                        0xFE.toByte(),
                        0x3B
                    )
                    send = msg
                }
                5 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x96.toByte(),
                        0xFE.toByte(),
                        0x09
                    )
                    send = msg
                }
                6 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0xc8.toByte(),
                        0xfd.toByte(),
                        0xd7.toByte()
                    )
                    send = msg
                }
                7 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x88.toByte(),
                        0x00,
                        0xFE.toByte(),
                        0x9F.toByte()
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setDurationInScan send hex=${ByteUtils.byteArrToHex(send)}"
            )
            // Runs on the pool thread that is already executing setParams' runnable, so the frames
            // of one setParams call go out in order.
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps 0 and 1 to fixed frames; other values leave send null, which is passed on as is.
     */
    private fun setTransmitNoRead(transmitNoRead: Int) {
        try {
            var send: ByteArray? = null
            when (transmitNoRead) {
                0 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x5E,
                        0x01,
                        0xFE.toByte(),
                        0xC8.toByte()
                    )
                    send = msg
                }
                1 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x5E,
                        0x00,
                        0xFE.toByte(),
                        0xC9.toByte()
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setTransmitNoRead send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts 0, 1 and 2; other values leave send null, which is passed on like in the other
     * setters.
     */
    private fun setIntervalTime(intervalTime: Int) {
        try {
            var send: ByteArray? = null
            when (intervalTime) {
                0 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x89.toByte(),
                        0x00,
                        0xFE.toByte(),
                        0x9E.toByte()
                    )
                    send = msg
                }
                1 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x89.toByte(),
                        0x05,
                        0xFE.toByte(),
                        0x99.toByte()
                    )
                    send = msg
                }
                2 -> {
                    val msg = byteArrayOf(
                        0x07,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0x89.toByte(),
                        0x1E,
                        0xFE.toByte(),
                        0x80.toByte()
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setIntervalTime send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only 0 and 1 have frames; other values leave send null.
     */
    private fun set1DBarcodeSwitch(g1DBarcodeSwitch: Int) {
        try {
            var send: ByteArray? = null
            when (g1DBarcodeSwitch) {
                0 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x11,
                        0x01,
                        0xFE.toByte(),
                        0x22
                    )
                    send = msg
                }
                1 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x11,
                        0x00,
                        0xFE.toByte(),
                        0x23
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager set1DBarcodeSwitch send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches 2 and 3, not 0 and 1, so G2DBarcodeSwitch values from setParams are used unchanged.
     */
    private fun set2DBarcodeSwitch(g2DBarcodeSwitch: Int) {
        try {
            var send: ByteArray? = null
            when (g2DBarcodeSwitch) {
                2 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x50,
                        0x01,
                        0xFD.toByte(),
                        0xE3.toByte()
                    )
                    send = msg
                }
                3 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x50,
                        0x00,
                        0xFD.toByte(),
                        0xE4.toByte()
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager set2DBarcodeSwitch send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches 4 and 5 only; other values leave send null.
     */
    private fun setAllBarcodeSwitch(barcodeSwitch: Int) {
        try {
            var send: ByteArray? = null
            when (barcodeSwitch) {
                4 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x90.toByte(),
                        0x01,
                        0xFD.toByte(),
                        0xA3.toByte()
                    )
                    send = msg
                }
                5 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x90.toByte(),
                        0x00,
                        0xFD.toByte(),
                        0xA4.toByte()
                    )
                    send = msg
                }

            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setAllBarcodeSwitch send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Accepts 0, 1 and 2; other values leave send null.
     */
    private fun setPosLightsControl(posLightsControl: Int) {
        try {
            var send: ByteArray? = null
            when (posLightsControl) {
                0 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x02,
                        0x00,
                        0xFE.toByte(),
                        0x32
                    )
                    send = msg
                }
                1 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x02,
                        0x01,
                        0xFE.toByte(),
                        0x31
                    )
                    send = msg
                }
                2 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x02,
                        0x02,
                        0xFE.toByte(),
                        0x30
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setPosLightsControl send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike most setters this one always sends a frame. Values 1 to 4 have their own frames, and
     * anything else, including 0, falls to the else case.
     */
    private fun setOutputIntervalOfSameCode(sameCodeDelay: Int) {
        try {
            var send: ByteArray? = null
            when (sameCodeDelay) {
                1 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF3.toByte(),
                        0x03,
                        0x05,
                        0xFE.toByte(),
                        0x2B
                    )
                    send = msg
                }
                2 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF3.toByte(),
                        0x03,
                        0x0F,
                        0xFE.toByte(),
                        0x21
                    )
                    send = msg
                }
                3 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF3.toByte(),
                        0x03,
                        0x1E,
                        0xFE.toByte(),
                        0x12
                    )
                    send = msg
                }
                4 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF3.toByte(),
                        0x03,
                        0x00,
                        0xFE.toByte(),
                        0x30
                    )
                    send = msg

                }
                else -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF3.toByte(),
                        0x03,
                        0x03,
                        0xFE.toByte(),
                        0x2D
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setOutputIntervalOfSameCode send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Values 0, 8 and 15 have their own frames. Every other value, for example 5, gets the else
     * frame, so a frame is always sent.
     */
    private fun setSensitivityLevel(sensitivityLevel: Int) {
        try {
            var send: ByteArray? = null
            when (sensitivityLevel) {
                0 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x04,
                        0x00,
                        0xFE.toByte(),
                        0x30
                    )
                    send = msg
                }
                8 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x04,
                        0x02,
                        0xFE.toByte(),
                        0x2E
                    )
                    send = msg
                }
                15 -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x04,
                        0x03,
                        0xFE.toByte(),
                        0x2D
                    )
                    send = msg
                }
                else -> {
                    val msg = byteArrayOf(
                        0x08,
                        0xC6.toByte(),
                        0x04,
                        0x08,
                        0x00,
                        0xF2.toByte(),
                        0x04,
                        0x01,
                        0xFE.toByte(),
                        0x2F
                    )
                    send = msg
                }
            }
            LogUtils.i(
                tag,
                "LittleFlashScannerManager setSensitivityLevel send hex=${ByteUtils.byteArrToHex(send)}"
            )
            sendData(send)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 软件握手
     */
    private fun softwareHandshake() {
        // First step of the setup chain. cmdType is set to 2 after the send, so the ACK leads to
        // the mode frame chosen by mScanMode.
        val cmd = byteArrayOf(
            0x07,
            0xC6.toByte(),
            0x04,
            0x08,
            0x00,
            0x9F.toByte(),
            0x01,
            0xFE.toByte(),
            0x87.toByte()
        )
        LogUtils.i(
            tag,
            "LittleFlashScannerManager softwareHandshake send hex=${ByteUtils.byteArrToHex(cmd)}"
        )
        sendData(cmd)
        cmdType = 2
    }

    /**
     * 指令触发模式
     */
    private fun hostMode() {
        // Mode frame for mScanMode 1. Like the other two mode senders it sets cmdType to 3, so its
        // ACK triggers packageFormat.
        val cmd = byteArrayOf(
            0x07,
            0xC6.toByte(),
            0x04,
            0x00,
            0x00,
            0x8A.toByte(),
            0x08,
            0xFE.toByte(),
            0x9D.toByte()
        )
        LogUtils.i(
            tag,
            "LittleFlashScannerManager hostMode send hex=${ByteUtils.byteArrToHex(cmd)}"
        )
        sendData(cmd)
        cmdType = 3
    }

    /**
     * 自动感应模式
     */
    private fun automaticInduction() {
        // Mode frame for mScanMode 2.
        val cmd = byteArrayOf(
            0x07,
            0xC6.toByte(),
            0x04,
            0x08,
            0x00,
            0x8A.toByte(),
            0x09,
            0xFE.toByte(),
            0x94.toByte()
        )
        LogUtils.i(
            tag,
            "LittleFlashScannerManager automaticInduction send hex=${ByteUtils.byteArrToHex(cmd)}"
        )
        sendData(cmd)
        cmdType = 3
    }


    /**
     * 连续扫描
     */
    private fun continuousMode() {
        // Mode frame for mScanMode 0.
        val cmd = byteArrayOf(
            0x07,
            0xC6.toByte(),
            0x04,
            0x00,
            0xFF.toByte(),
            0x8A.toByte(),
            0x04,
            0xFD.toByte(),
            0xA2.toByte()
        )
        LogUtils.i(
            tag,
            "LittleFlashScannerManager continuousMode send hex=${ByteUtils.byteArrToHex(cmd)}"
        )
        sendData(cmd)
        cmdType = 3
    }

    /**
     * 格式化
     */
    private fun packageFormat() {
        // Last frame of the setup chain. Its ACK, with cmdType 4, reports "4" and clears cmdType.
        val cmd = byteArrayOf(
            0x07,
            0xC6.toByte(),
            0x04,
            0x08,
            0x00,
            0xEE.toByte(),
            0x01,
            0xFE.toByte(),
            0x38
        )
        LogUtils.i(
            tag,
            "LittleFlashScannerManager packageFormat send hex=${ByteUtils.byteArrToHex(cmd)}"
        )
        sendData(cmd)
        cmdType = 4
    }


    /**
     * Every asynchronous public call goes through here. Exceptions inside a runnable are handled
     * only by that runnable's own try blocks.
     */
    private fun newHandlerWork(runnable: Runnable) {
        mService.execute(runnable)
    }


    /**
     * Called once init has registered this listener. It opens device type 3 with the pid/vid list
     * as JSON and reports through mInitStatusCallback: onSuccess when a control arrives, "-2" on a
     * null control, a failed open or a disconnect.
     */
    override fun onServiceConnected() {
        try {
            val dataMap = DataMap()
            dataMap.put("content", mPVIdList.toString())
            val resultOpen =
                openDevice(type, dataMap, object : IDeviceCallback.Stub() {
                    override fun onSuccess(control: IDeviceControl?) {
                        if (control != null) {
                            // The control is wrapped and this object is registered as its receiver
                            // before success is reported, so frames can already arrive when the
                            // caller hears of success.
                            mIDeviceControl = DeviceControl(control)
                            mIDeviceControl.registerReceiverData(this@LittleFlashScanner)
                            mInitStatusCallback.onSuccess()
                        } else {
                            // A null control is reported as "-2", the same code used for a failed
                            // open and a disconnect.
                            mInitStatusCallback.onFail("-2")
                        }

                    }

                    override fun onFailed(errorCode: Int) {
                        LogUtils.i(
                            tag,
                            "LittleFlashScannerManager onServiceConnected errorCode=$errorCode"
                        )
                        mInitStatusCallback.onFail("-2")
                    }

                    override fun onStateChange(state: Int) {
                        // State 0 reports success again. Any other state reports "-7", which can
                        // follow an earlier success.
                        if (state == 0) {
                            mInitStatusCallback.onSuccess()
                        } else {
                            LogUtils.i(
                                tag,
                                "LittleFlashScannerManager onStateChange state=$state"
                            )
                            mInitStatusCallback.onFail("-7")
                        }
                    }


                })

            // resultOpen is only logged; the outcome reaches the caller through the callback
            // methods above.
            LogUtils.i(
                tag,
                "LittleFlashScannerManager onServiceConnected resultOpen=$resultOpen"
            )

        } catch (e: Throwable) {
            // A Throwable here, for example from lateinit fields read before init, is only
            // printed, and no failure is reported.
            e.printStackTrace()
        }
    }

    override fun onServiceDisconnected() {
        LogUtils.i(tag, "LittleFlashScannerManager onServiceDisconnected")
        // Reads mInitStatusCallback without an isInitialized guard, so this relies on init having
        // run first.
        mInitStatusCallback.onFail("-2")
    }

    private object StaticInstance {
        /**
         * by lazy uses synchronized initialization by default, so concurrent first calls still
         * create exactly one instance.
         */
        val instance: LittleFlashScanner by lazy {
            LittleFlashScanner()
        }
    }

    companion object {

        @JvmStatic
        fun getInstance(): LittleFlashScanner {
            LogUtils.i("", "LittleFlashScannerManager getInstance")
            return StaticInstance.instance
        }
    }

}
