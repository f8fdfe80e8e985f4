package com.common.component.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.common.component.base.BaseApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.util.Collections
import java.util.Comparator

object FileUtils {

    /**
     * 删除目录下所有文件
     */
     fun deleteDirWithFile(dir: File?) {
        // A null or missing dir does nothing. Files are deleted and subdirectories are recursed
        // into, but no directory itself is removed.
        if (dir == null || !dir.exists()){
            return
        }
        dir.listFiles()?.forEach {
            if (it.isFile){
                it.delete()
            }
            else if(it.isDirectory){
                deleteDirWithFile(it)
            }
        }
    }

     /**
      * Returns a fresh empty file: an existing file at path is deleted first, and missing parent
      * directories are created.
      */
     fun createFile(path:String):File{
        File(path).let {
           return it.apply {
                if (exists()){
                    delete()
                }
                if (!File(path).parentFile.exists()){
                    File(path).parentFile.mkdirs()
                }
                createNewFile()
            }
        }
    }

    fun getPrintSize(path:String?): String {
        // A null or empty path gives a bare "0" with no unit, while a zero-length file gives "0B".
        if (path.isNullOrEmpty()){
            return "0"
        }
        val uri =  if (isContentUriPath(path)) Uri.parse(path) else Uri.fromFile(File(path))
        var fileS:Long = 0
        when(uri.scheme){
            ContentResolver.SCHEME_FILE -> fileS = File(uri.path).length()
            // For content URIs the size is read from the file at the DATA column's path; with no
            // cursor or no row, fileS stays 0.
            ContentResolver.SCHEME_CONTENT -> {
                val cursor = BaseApplication.application.contentResolver.query(uri, null, null, null, null)
                if(cursor != null && cursor.moveToFirst()){
                    val index_data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    fileS = File(cursor.getString(index_data)).length()
                }
                cursor?.close()
            }
        }
        val unit = 1024f
        if(fileS < unit) {
            return "${fileS.toFloat().toInt()}B"
        } else {
            val kb = fileS / unit
            if (kb < unit){
                return "${kb.toInt()}KB"
            }
            else{
                val mb = kb / unit
                if (mb < unit) {
                    return "${BigDecimal(mb.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()}MB"
                }
                else{
                    val gb = mb * 100 / unit
                    return "${BigDecimal((gb / 100).toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()}GB"
                }
            }
        }
    }

    /**
     * Units step by 1024 and match the path version: 1536 bytes gives kb 1.5, truncated to "1KB";
     * 5242880 gives "5.00MB", rounded half-up; 2147483648 gives mb 2048, gb 200 after the
     * times-100 step, and "2.00GB".
     */
    fun getPrintSize(fileS:Long): String {
        val unit = 1024f
        if(fileS < unit) {
            return "${fileS.toFloat().toInt()}B"
        } else {
            val kb = fileS / unit
            if (kb < unit){
                return "${kb.toInt()}KB"
            }
            else{
                val mb = kb / unit
                if (mb < unit) {
                    return "${BigDecimal(mb.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()}MB"
                }
                else{
                    val gb = mb * 100 / unit
                    return "${BigDecimal((gb / 100).toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()}GB"
                }
            }
        }
    }

    fun isEmpty(path: String?):Boolean {
        return path == null || !File(path).exists() || File(path).length() <= 0
    }

    /**
     * The !! cannot throw, since isEmpty returns true for a null path.
     */
    fun fileLength(path: String?):Long{
        return if (isEmpty(path))  0 else File(path!!).length()
    }

    /**
     * 保存文件到外部
     */
    fun saveFileToExternal(srcPath:String,destPath:String): String?{
        var inputStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null

        val contentResolver: ContentResolver = BaseApplication.application.contentResolver

        try{
            val sourceUri =  if (isContentUriPath(srcPath)) Uri.parse(srcPath) else Uri.fromFile(File(srcPath))
            //打开源文件描述符
            val pfd =contentResolver.openFileDescriptor(sourceUri, "r")?: return null
            //源文件的输入流
            inputStream = ParcelFileDescriptor.AutoCloseInputStream(pfd)
            //目标文件输出流
            fileOutputStream = FileOutputStream(destPath)
            //具体复制
            val byteArray = ByteArray(4096)
            var len: Int
            while (inputStream.read(byteArray).also { len = it } != -1) {
                fileOutputStream.write(byteArray, 0, len)
            }
            fileOutputStream.flush()
        }catch (e:Exception){
            e.printStackTrace()
            return null
        } finally{
            // Each stream closes in its own try, so one failing close still lets the other run;
            // closing the AutoCloseInputStream also closes the descriptor.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return destPath
    }

    fun isContentUriPath(path: String):Boolean{
         return path.startsWith("content://")
    }

   /**
    * From API 24 a FileProvider content URI with authority packageName + ".provider" is returned,
    * so a provider with that authority must be declared; older versions get a plain file URI.
    */
   fun getUriForFile(context: Context,file: File) :Uri {
        return if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        } else Uri.fromFile(file)
    }


     /**
      * A null array gives an empty list. Directories sort before files, and otherwise
      * String.compareTo orders names case-sensitively: dir "z", "A.txt", "b.txt" stay in that
      * order.
      */
     fun orderByName(filePath:Array<File>?): List<File> {
        val result = filePath?.toMutableList() ?: mutableListOf()
        // 目录排在文件前面，其余按名称排序
        Collections.sort(result, object : Comparator<File?> {
            override fun compare(o1: File?, o2: File?): Int {
                if (o1 != null && o2 != null && o1.isDirectory && o2.isFile)
                    return -1
                if (o1 != null && o2 != null && o1.isFile && o2.isDirectory)
                    return 1
                return o1!!.name.compareTo(o2!!.name)
            }
        })
        return  result
    }

}
