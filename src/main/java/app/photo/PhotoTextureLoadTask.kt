/*
 * Loads a landscape photo and its optional mask from a content-URI zip, the app assets, a zip file
 * or a plain folder, and turns them into texture data for an AndroidBitmapTexture. doStart and
 * doRetry schedule loadPhoto on a load thread as a child task. loadPhoto picks the source and
 * estimates a power-of-two sample size from the photo bounds and screen size. It then decodes the
 * photo and composes the mask, doubling the sample size after each OutOfMemoryError until it
 * passes 16. Errors raised on the background thread are posted to the task's thread through
 * reportError, and the built TextureData waits in a field until doFinish hands it to the texture
 * or releases it.
 */
package app.photo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri

import main.MainApp
import core.Diagnostics
import support.ErrorReporter
import core.Logger
import core.Threads

import graphics.BitmapBlur
import graphics.DisplayUtil
import graphics.ExifUtil
import graphics.MathUtil

import imaging.BitmapUtil
import imaging.TextureData

import i18n.Strings

import platform.ScreenInfo

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

import kotlin.math.max
import kotlin.math.roundToInt

import rs.lib.android.bitmap.TextureUtil
import rs.lib.android.pixi.AndroidBitmapTexture
import rs.lib.mp.RsError
import rs.lib.mp.file.FileUtil
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadTask

import util.MemoryUtil
import util.StreamUtil

import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeViewInfo

/**
 * Each instance loads one LandscapeViewInfo into the texture passed in; the source fields are only
 * set inside loadPhoto, and before that openStream falls through to the folder branch with no
 * folder set.
 */
class PhotoTextureLoadTask(texture: AndroidBitmapTexture, private val landscapeViewInfo: LandscapeViewInfo) : TextureLoadTask() {
    // target sample size
    private var sampleSize = 0
    /**
     * Built on the load thread by loadPhoto; doFinish moves it into the texture and clears the
     * field, and releaseTexture frees it when the task is cancelled or fails.
     */
    private var textureData: TextureData? = null
    /**
     * Alpha channel of the unblurred mask, filled by composeMask only when keepAlpha is set; it
     * stays null otherwise or when the landscape has no mask.
     */
    private var alphaMask: Bitmap? = null
    /**
     * When set, loadPhoto zeroes the finished texture data, leaving it fully transparent.
     */
    private var clearMask = false
    /**
     * Read by composeMask before it recycles the mask, so it only has effect if set before the
     * load runs.
     */
    private var keepAlpha = false

    // Background color for the texture. Default is white.
    private var backgroundColor = 0xFFFFFF
    /**
     * loadPhoto sets one of these per source, and openStream checks them in the order content URI,
     * assets, zip file, folder.
     */
    private var zipFile: ZipFile? = null
    private var localDir: File? = null
    private var isContentUri = false
    private var isAssets = false

    /**
     * The name doubles as the texture's debug name and as the key passed to createTextureData and
     * to release.
     */
    init {
        this.texture = texture
        name = "PhotoTextureLoadTask, url=" + landscapeViewInfo.landscapeInfo.id
        texture.setDebugName(name)
        setUserCanRetryAfterError(true)
    }

    /**
     * Cuts the mask out of the photo and returns the bitmap that holds the result; on the normal
     * path the mask is recycled, and photoBitmap too when the outline blur replaces it, so callers
     * must use only the returned bitmap.
     */
    private fun composeMask(photoBitmap: Bitmap, maskBitmap: Bitmap): Bitmap {
        val landscapeLocalPath = landscapeViewInfo.landscapeInfo.localPath
        if (photoBitmap.width <= 0 || photoBitmap.height <= 0) {
            throw IllegalStateException(
                "Unexpected bitmap dimensions, width=" + photoBitmap.width
                        + ", height=" + photoBitmap.height + ", landscapeLocalPath=" + landscapeLocalPath
            )
        }
        // JPEG decodes are opaque; marking the bitmap as having alpha keeps the transparency that
        // DST_OUT writes below.
        photoBitmap.setHasAlpha(true)
        val blurRadius = landscapeViewInfo.manifest.maskBlurRadius
        // A NaN or non-positive radius from the manifest means the mask edge is used without
        // blurring.
        val blur = !blurRadius.isNaN() && blurRadius > 0
        var usedMask: Bitmap? = maskBitmap
        if (blur) {
            // Maps the manifest value to a pixel radius, e.g. 0.5 gives 24 * 0.5 + 1 = 13.
            @Suppress("NAME_SHADOWING") val blurRadius = 24 * blurRadius + 1
            val scale = landscapeViewInfo.manifest.maskBlurScale
            Logger.log("PhotoTextureLoadTask.renderLandscapeBitmap() blurRadius=$blurRadius, scale=$scale")
            val blur = BitmapBlur(MainApp.getContext())
            usedMask = blur.applyBlur(maskBitmap, blurRadius.toFloat(), scale)
            blur.dispose()
        }
        // Only in debug builds with blur on: constructing and disposing a BitmapBlur triggers its
        // library load, and any exception is reported together with the os.arch property instead
        // of being lost.
        if (Diagnostics.isDebug && blur) {
            // try to trigger library load
            try {
                val blur = BitmapBlur(MainApp.getContext())
                blur.dispose()
            } catch (t: Exception) {
                ErrorReporter.setParam("os.arch", System.getProperty("os.arch"))
                ErrorReporter.report(t)
            }
        }
        val canvas = Canvas()
        canvas.setBitmap(photoBitmap)
        val paint = Paint()
        // DST_OUT multiplies each photo pixel's alpha by one minus the mask's alpha, so opaque
        // mask areas are erased and transparent ones keep the photo.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(usedMask!!, 0f, 0f, paint)
        // The blurred mask is a separate bitmap; the original is still needed below for
        // extractAlpha.
        if (blur) {
            usedMask.recycle()
        }
        // Must run before the mask is recycled on the next line, which would leave nothing to
        // extract.
        if (keepAlpha) {
            alphaMask = maskBitmap.extractAlpha()
        }
        maskBitmap.recycle()
        val outlineBlurRequired = landscapeViewInfo.manifest.isOutlineBlurRequired
        var result = photoBitmap
        // The photo is shrunk to half size and stretched back with filtering to get a softened
        // copy, e.g. 1000x800 goes to 500x400 and back to 1000x800.
        if (outlineBlurRequired) {
            var blur1: Bitmap? = null
            var blur2: Bitmap?
            try {
                blur1 = Bitmap.createScaledBitmap(
                    photoBitmap,
                    photoBitmap.width / 2,
                    photoBitmap.height / 2,
                    true
                )
                // A null result is turned into OutOfMemoryError so loadPhoto's retry loop treats
                // it as a memory failure and tries a larger sample size.
                if (blur1 == null) {
                    ErrorReporter.setParam("landscapeId", landscapeViewInfo.landscapeInfo.id)
                    throw OutOfMemoryError("blur1 is null")
                }
                blur2 = Bitmap.createScaledBitmap(blur1, photoBitmap.width, photoBitmap.height, true)
                if (blur2 == null) {
                    ErrorReporter.setParam("landscapeId", landscapeViewInfo.landscapeInfo.id)
                    throw OutOfMemoryError("blur2 is null")
                }
            } catch (e: OutOfMemoryError) {
                if (blur1 != null) {
                    blur1.recycle()
                }
                throw e
            }
            blur1!!.recycle()
            val outlineCanvas = Canvas()
            val outlinePaint = Paint()
            outlineCanvas.setBitmap(blur2)
            // SRC_ATOP keeps the blurred copy's alpha and draws the sharp photo only where that
            // copy has alpha, so the cut-out keeps its sharp interior while the blurred colors
            // stay as a soft fringe around its edges.
            outlinePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            outlineCanvas.drawBitmap(photoBitmap, 0f, 0f, outlinePaint)
            // The original is no longer needed once drawn; the caller receives blur2 instead.
            photoBitmap.recycle()
            result = blur2
        }
        return result
    }

    /**
     * Each call builds a new ThreadTask child, so doStart and doRetry can both use it; loadPhoto
     * then runs on the load thread.
     */
    private fun scheduleLoad() {
        val thread = Threads.getLoadThread()
        val task: Task = object : ThreadTask(thread) {
            override fun doRun() {
                loadPhoto()
            }
        }
        add(task)
        task.start()
    }

    /**
     * This runs in a background thread.
     */
    private fun loadPhoto() {
        var photoTextureData: TextureData?
        val id = landscapeViewInfo.id
        val landscapePhotoName: String
        val landscapeMaskName: String
        // With a view id the entry names are prefixed, so an id x gives x_photo.jpg and
        // x_mask.png; without one the plain names are used.
        if (id != null) {
            landscapePhotoName = id + "_photo.jpg"
            landscapeMaskName = id + "_mask.png"
        } else {
            landscapeMaskName = "mask.png"
            landscapePhotoName = "photo.jpg"
        }
        val landscapeInfo: LandscapeInfo = landscapeViewInfo.landscapeInfo
        try {
            // A local path naming a regular file is opened as a zip, and any other path is treated
            // as a folder holding the entries as files.
            if (LandscapeInfo.isContentUrl(landscapeInfo.id)) {
                isContentUri = true
            } else if (LandscapeInfo.isAssetsUrl(landscapeInfo.id)) {
                isAssets = true
            } else {
                val localPath = landscapeInfo.localPath
                    ?: throw IllegalStateException("Required value was null.")
                val file = File(localPath)
                if (file.isFile) {
                    if (!file.exists()) {
                        reportError(RsError("error", "file NOT found " + localPath))
                        return
                    }
                    zipFile = ZipFile(file.absolutePath)
                } else {
                    localDir = file
                }
            }
        } catch (e: FileNotFoundException) {
            reportError(RsError("error", Strings.get("Error"), e.message))
            return
        } catch (e: IOException) {
            reportError(RsError("error", Strings.get("Error"), e.message))
            return
        }

        // determine sample size
        sampleSize = 1

        var photoStream: InputStream? = null
        val opt: BitmapFactory.Options = BitmapFactory.Options()
        try {
            photoStream = openStream(landscapePhotoName)
            if (photoStream == null) {
                reportError(RsError("error", "Can't open $landscapePhotoName"))
                return
            }
            // A bounds-only decode reads the header and fills outWidth and outHeight without
            // allocating pixels; the stream is closed afterwards and the photo reopened for the
            // real decode.
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeStream(photoStream, null, opt)
            val screenWidth = ScreenInfo.getWidth()
            val screenHeight = ScreenInfo.getHeight()
            // Ratio of photo width to the longer screen side, rounded down, e.g. a 4000 px wide
            // photo on a 1920x1080 screen gives floor(2.08) = 2, which is then passed to
            // MathUtil.toPowerOfTwo.
            val cropRatio = Math.floor((opt.outWidth.toFloat() / max(screenWidth, screenHeight).toFloat()).toDouble())
            sampleSize = MathUtil.toPowerOfTwo(cropRatio.toInt())
        } catch (e: IOException) {
            reportError(RsError("error", Strings.get("Error"), e.message))
            return
        } catch (e: IllegalArgumentException) {
            reportError(RsError("error", Strings.get("Error"), e.message))
            return
        } finally {
            StreamUtil.closeQuietly(photoStream)
        }

        // load photo
        while (sampleSize <= 16) {
            var bitmap: Bitmap? = null
            var maskBitmap: Bitmap? = null
            try {
                bitmap = decodeScaled(landscapePhotoName, sampleSize)
                if (bitmap == null) {
                    ErrorReporter.report(IllegalStateException("Can't load bitmap"))
                    reportError(RsError("error", "Can't load landscape"))
                    return
                }
                // A missing mask gives null and the photo is used as decoded.
                maskBitmap = readMask(landscapeMaskName, bitmap, 0)
                if (maskBitmap != null) {
                    bitmap = composeMask(bitmap, maskBitmap)
                }
                // composeMask has already recycled the mask, so the reference is dropped before
                // finally could recycle it again.
                maskBitmap = null
                val name = name
                    ?: throw IllegalStateException("Required value was null.")
                textureData = TextureUtil.createTextureData(bitmap, name, backgroundColor)
                // The bitmap is recycled once the texture data has been built from it; clearing
                // the reference keeps finally from recycling it a second time.
                bitmap!!.recycle()
                bitmap = null
                maskBitmap = null
                break
            } catch (e: IOException) {
                reportError(RsError("error", Strings.get("Error"), e.message))
                return
            } catch (e: OutOfMemoryError) {
                // retry with a bigger sample size
            } finally {
                bitmap?.recycle()
                maskBitmap?.recycle()
            }
            sampleSize *= 2 // sampleSize should be power of 2, so for loading retry we multiply by 2
        }
        if (sampleSize > 16) {
            reportError(RsError("error", Strings.get("Landscape load error")))
            return
        }
        // Writes zero, i.e. transparent black, to each of the first pixelCount ints of the buffer
        // after the texture data is built.
        if (clearMask) {
            photoTextureData = textureData
            if (photoTextureData == null) {
                throw IllegalStateException("Required value was null.")
            }
            val pIntArray = photoTextureData.getBuffer().array()
            val len = photoTextureData.pixelCount
            for (i in 0 until len) {
                pIntArray[i] = 0 shl 24
            }
        }
        notifyFinished()
    }

    /**
     * On the task's own thread this only releases the texture if the task has already finished
     * without success; from any other thread it posts NotifyFinishedTask, which also decrements
     * Diagnostics.pendingTaskCount.
     */
    private fun notifyFinished() {
        if (threadController.isThisThread()) {
            if (isFinished && !isSuccess) {
                releaseTexture()
            }
            return
        }
        threadController.post(NotifyFinishedTask())
    }

    @Throws(IOException::class)
    private fun openStream(zipEntryName: String): InputStream? {
        var result: InputStream? = null
        val context: Context = MainApp.getContext()
        if (isContentUri) {
            val contentUri = Uri.parse(landscapeViewInfo.landscapeInfo.id)
            // The content is read as a zip stream and scanned entry by entry; the returned
            // ZipInputStream sits at the matching entry, so reads yield only that entry's bytes,
            // and each call rereads the content from its start.
            val zis = ZipInputStream(context.contentResolver.openInputStream(contentUri))
            var entry: ZipEntry?
            while ((zis.nextEntry.also { entry = it }) != null) {
                if (entry!!.name == zipEntryName) {
                    result = zis
                    break
                }
            }
            // No matching entry: the stream is closed here since the caller gets null.
            if (result == null) {
                zis.close()
            }
        } else if (isAssets) {
            result = MainApp.getContext().assets.open(landscapeViewInfo.landscapeInfo.localPath + "/" + zipEntryName)
        } else if (zipFile != null) {
            val entry = zipFile!!.getEntry(zipEntryName)
            if (entry != null) {
                result = zipFile!!.getInputStream(entry)
            }
        } else {
            val entryFile = File(localDir, zipEntryName)
            if (entryFile.exists()) {
                result = FileInputStream(entryFile)
            }
        }
        return result
    }

    @Throws(IOException::class)
    private fun decodeScaled(entryName: String, sampleSize: Int): Bitmap? {
        val options = BitmapFactory.Options()
        val rotation: Int
        options.inSampleSize = sampleSize
        // The result must be mutable because composeMask draws on it through a Canvas.
        options.inMutable = true
        var result: Bitmap? = null
        try {
            val stream = openStream(entryName) ?: throw IOException("Error opening stream for $entryName")
            // Reading the whole entry into memory lets the EXIF reader and the decoder use the
            // same bytes without opening the entry a second time.
            val photoBytes: ByteArray = stream.use { FileUtil.readBytes(it) }
            val bis = ByteArrayInputStream(photoBytes)
            rotation = ExifUtil.readRotation(bis)
            result = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.size, options)
            if (result == null) {
                // An undecodable photo is deleted when it comes from a folder; deleteLocalFile
                // does nothing for a zip file.
                deleteLocalFile(entryName)
                throw IOException("Can't load photo")
            }
            return BitmapUtil.rotate(result, rotation)
        } catch (e: OutOfMemoryError) {
            result?.recycle()
            throw e
        }
    }

    /**
     * Releases under the task name; the field is cleared so a second call finds null and does
     * nothing.
     */
    private fun releaseTexture() {
        if (textureData != null) {
            val name = name
                ?: throw IllegalStateException("Required value was null.")
            textureData!!.release(name)
        }
        textureData = null
    }

    private fun deleteLocalFile(entryName: String) {
        // Entries inside a zip file are never deleted; only folder files are touched.
        if (zipFile != null) {
            return
        }
        val entryFile = File(localDir, entryName)
        if (entryFile.exists()) {
            entryFile.delete()
        }
    }

    @Throws(IOException::class)
    private fun resetStream(stream: InputStream, zipEntryName: String): InputStream {
        var stream = stream
        try {
            stream.reset()
        } catch (e: IOException) {
            StreamUtil.closeQuietly(stream)
            stream = openStream(zipEntryName)
                ?: throw IllegalStateException("Required value was null.")
        }
        return stream
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        // The zip stays open for the whole load, mask included; each load or retry opens its own.
        StreamUtil.closeQuietly(zipFile)
        // A cancelled or failed task frees the data it built instead of handing it over.
        if (isCancelled || error != null) {
            releaseTexture()
            return
        }
        val texture = texture as AndroidBitmapTexture
        val textureData = textureData
            ?: throw IllegalStateException("Required value was null.")
        texture.setTextureData(textureData)
        // Ownership moves to the texture; clearing the field keeps a later releaseTexture from
        // freeing data the texture now uses.
        this.textureData = null
        // Tells the texture the photo was decoded at 1/sampleSize of its width and height.
        texture.setSampleSize(sampleSize)
    }

    override fun doInit() {
        // Makes sure the renderer host's load thread is running before the task starts.
        val rsc = getRenderer().getHost().getResources()
        val landscapeLoadThread = rsc.getLoadThread()
        landscapeLoadThread.ensureStarted()
    }

    // Scheduled in doStart, not doInit: a fast load could finish its child before Task.doStart's
    // startNextChild, which then finished this task as a success without data.
    override fun doStart() {
        scheduleLoad()
    }

    /**
     * Tries to load mask bitmap to match passed photo bitmap.
     * First reads the header with inJustDecodeBounds flag, then calculates scale to fit searched bounds.
     *
     * @return loaded scaled bitmap or null if given zip entry name is not found.
     */
    @Throws(IOException::class)
    fun readMask(fileName: String, photo: Bitmap, orientation: Int): Bitmap? {
        var result: Bitmap? = null
        var stream: InputStream? = null

        // Uses the current stream in its message, deletes a folder mask that failed to decode,
        // posts the error and returns null, so loadPhoto carries on without a mask while the error
        // finish waits on the task thread.
        fun solveTooBigImage(opt: BitmapFactory.Options): Bitmap? {
            deleteLocalFile(fileName)
            val message = (
                "BitmapFactory.decodeStream() produced null" +
                    ", inputStream=" + stream +
                    ", opt=" + opt +
                    ", landscape.url=" + landscapeViewInfo.landscapeInfo.id)
            Diagnostics.logEvent("mask_decode_error", "url=" + landscapeViewInfo.landscapeInfo.id)
            reportError(RsError("error", Strings.get("Landscape load error"), message))
            return null
        }

        try {
            try {
                stream = openStream(fileName)
            } catch (e: FileNotFoundException) {
                return null
            }
            // No mask entry (folder, zip or content zip): the photo is used unmasked.
            if (stream == null) return null

            val opt1 = BitmapFactory.Options()
            val photoMaskMatchingScale: Float
            var maskBigger = false
            val maskWidth: Int
            val maskHeight: Int

            // read size
            opt1.inJustDecodeBounds = true
            // The bounds decode consumes header bytes, so the stream needs mark and reset; a
            // BufferedInputStream adds them when the source lacks them.
            if (!stream.markSupported()) {
                stream = BufferedInputStream(stream)
            }
            // The mark limit is what available reports now; reading past it invalidates the mark
            // and makes resetStream reopen the entry.
            stream.mark(stream.available())
            BitmapFactory.decodeStream(stream, null, opt1)
            maskWidth = opt1.outWidth
            maskHeight = opt1.outHeight
            stream = resetStream(stream, fileName)

            // calc sample size and scale
            val opt = BitmapFactory.Options()

            // A mask at least as large as the photo in both directions is subsampled by the width
            // ratio rounded down to a power of two, e.g. 3000 over 1000 gives 3, then 2, so a 1500
            // wide mask. Otherwise it is decoded in full and later scaled by photo width over mask
            // width, e.g. 1000 over 500 gives 2.
            if (maskHeight >= photo.height && maskWidth >= photo.width) {
                opt.inSampleSize = PowerOfTwoCalculator.calcSampleSize(
                    (maskWidth.toFloat() / photo.width).roundToInt(), false
                )
            } else {
                maskBigger = true
                opt.inSampleSize = 1
            }

            // Only a factor above 1 triggers the matrix step below, so a mask wider than the photo
            // but shorter than it keeps its decoded size.
            photoMaskMatchingScale =
                if (!maskBigger) 1f else photo.width.toFloat() / maskWidth

            // decode bitmap
            stream = resetStream(stream, fileName)
            result = BitmapFactory.decodeStream(stream, null, opt)
            if (result == null) {
                return solveTooBigImage(opt)
            }

            // scale to fit photo
            if (orientation != 0 || photoMaskMatchingScale > 1f) {
                // A NullPointerException here is logged with memory and size details and rethrown
                // as OutOfMemoryError, so loadPhoto retries with a larger sample size.
                try {
                    val matrix = Matrix()
                    matrix.setRotate(orientation.toFloat())
                    matrix.setScale(photoMaskMatchingScale, photoMaskMatchingScale)
                    val scaledBitmap = Bitmap.createBitmap(
                        result,
                        0,
                        0,
                        result.width,
                        result.height,
                        matrix,
                        false
                    )
                    result.recycle()
                    result = scaledBitmap
                } catch (t: NullPointerException) {
                    val availableMemoryText = MemoryUtil.getAvailableMemory()
                    val screenSize = DisplayUtil.getScreenSize(MainApp.getContext())
                    val screenWidth = screenSize[0]
                    val screenHeight = screenSize[1]
                    val sampleSizeText = "sampleSize: %d".format(sampleSize)
                    val photoSizeText = "photo: w=%d, h=%d".format(photo.width, photo.height)
                    val maskSizeText = "mask: w=%d, h=%d".format(result.width, result.height)
                    val orientationText = "orientation: %d".format(orientation)
                    val message = (
                        "available memory: " + availableMemoryText +
                            ";display: w=" + screenWidth + "h=" + screenHeight +
                            ";" + sampleSizeText +
                            ";" + photoSizeText +
                            ";" + maskSizeText +
                            ";" + orientationText + ";"
                    )
                    Diagnostics.logEvent("NPE in readMask 2", message)
                    throw OutOfMemoryError("NPE in read mask")
                }
            }
            return result
        } catch (e: OutOfMemoryError) {
            result?.recycle()
            throw e
        } catch (e: IllegalArgumentException) {
            // The error is posted to the task thread, and whatever was decoded so far, possibly
            // null, is returned.
            reportError(RsError("error", Strings.get("Landscape load error"), e.message))
            return result
        } finally {
            // Closes the stream last in use, including one reopened by resetStream.
            StreamUtil.closeQuietly(stream)
        }
    }

    /**
     * Background code does not finish the task itself; the error finish and the pending task
     * decrement are posted to the task's thread.
     */
    private fun reportError(rsError: RsError) {
        threadController.execute(object : Runnable {
            override fun run() {
                Diagnostics.pendingTaskCount--
                errorFinish(rsError)
            }
        })
    }

    override fun doRetry(isManual: Boolean) {
        // A retry starts a fresh background load with a new child task.
        scheduleLoad()
    }

    /**
     * Posted by notifyFinished from another thread so the failure check and release run on the
     * task's thread.
     */
    private inner class NotifyFinishedTask : () -> Unit {
        override fun invoke() {
            Diagnostics.pendingTaskCount--
            if (isFinished && !isSuccess) {
                releaseTexture()
            }
        }
    }

    /**
     * Builds a new task on each create call, always with the same texture and view info.
     */
    class PhotoLoadTaskFactory(
        private val texture: AndroidBitmapTexture,
        private val landscapeViewInfo: LandscapeViewInfo
    ) : TextureLoadTask.Factory() {
        /**
         * Clear each pixel of loaded texture alpha (fill with zeros). This means the loaded texture background is transparent.
         */
        private var clearMask = false

        override fun create(): TextureLoadTask {
            val result = PhotoTextureLoadTask(texture, landscapeViewInfo)
            // The night view gets background color 0 instead of the default white.
            if (LandscapeViewInfo.ID_NIGHT == landscapeViewInfo.id) {
                result.setBackgroundColor(0x0)
            }
            result.setClearMask(clearMask)
            return result
        }

        fun setClearMask(clearMask: Boolean) {
            this.clearMask = clearMask
        }
    }

    /**
     * Null unless setKeepAlpha(true) was called before loading and a mask was composed.
     */
    fun getAlphaMask(): Bitmap? {
        return alphaMask
    }

    fun setClearMask(clearMask: Boolean) {
        this.clearMask = clearMask
    }

    fun setKeepAlpha(keepAlpha: Boolean) {
        this.keepAlpha = keepAlpha
    }

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    companion object PowerOfTwoCalculator {
        /**
         * If parameter is power of 2 than returns it as it is.
         * Otherwise ceil or floor to the next power of 2.
         */
        fun calcSampleSize(sampleSize: Int, roundUp: Boolean): Int {
            // Zero and negative input give 1, the smallest valid sample size.
            if (sampleSize <= 0) {
                return 1
            }
            // For example, 6 becomes 4 when rounding down and 8 when rounding up. Exact powers such
            // as 8 come back unchanged. Integer bits, as log(n)/log(2) is inexact (2^29 gave 2^30).
            val floor = Integer.highestOneBit(sampleSize)
            // With roundUp, inputs above 2^30 overflow: 2^30 + 1 gives 2^30 shl 1, which is
            // Int.MIN_VALUE.
            return if (roundUp && floor != sampleSize) floor shl 1 else floor
        }
    }
}
