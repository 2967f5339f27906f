package app.download

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Async Task to download file from URL
 */
internal class DownloadTask(context: Context, private val storagePath: String) : AsyncTask<String, Int, String>() {


    /**
     * Downloads only sUrl[0]. The result is a status string: "Succeed", "Cancelled", the HTTP
     * status line, or the exception text.
     */
    override fun doInBackground(vararg sUrl: String): String {
        var input: InputStream? = null
        var output: FileOutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(sUrl[0])
            connection = url.openConnection() as HttpURLConnection
            connection!!.connect()

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.responseCode +
                        " " + connection.responseMessage
            }

            // download the file
            input = connection.inputStream
            // Opened only after a 200 response, so the file is not created or truncated on error
            // statuses.
            output = FileOutputStream(storagePath)
            val data = ByteArray(4096)
            var count = input.read(data)

            while (count != -1) {
                // stop once the task has been cancelled
                if (isCancelled) {
                    input.close()
                    // A partly written file would count as downloaded. Output is closed in finally.
                    File(storagePath).delete()
                    return "Cancelled"
                }
                output.write(data, 0, count)
                count = input.read(data)

            }
            Log.d("DonwloadTask", "Succeed")
            return "Succeed"
        } catch (e: Exception) {
            e.printStackTrace()
            File(storagePath).delete()
            return e.toString()
        } finally {
            try {
                if (output != null)
                    output.close()
                input?.close()
            } catch (ignored: IOException) {
            }

            // Runs on every path, including early returns and exceptions.
            if (connection != null)
                connection.disconnect()
        }
    }


}
