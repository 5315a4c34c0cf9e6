/*
 * Displays a log file whose path comes in the "filePath" argument. The path is shown first, then a
 * background task reads the file line by line. After each line it posts the text gathered so far
 * to the TextView on the main thread, so the view fills in as the read goes on.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingsdk.R

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

class LogFileDetailFragment : Fragment() {
    internal lateinit var tvLogDetail: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view =
            inflater.inflate(R.layout.meetingcommon_fragment_log_detail, container, false)
        tvLogDetail = view.findViewById(R.id.tv_log_detail)
        getFileDetail()
        return view
    }

    private fun getFileDetail() {
        // With no arguments or no "filePath" entry, the view stays empty and no read starts.
        arguments?.getString("filePath")?.let { filePath ->
            tvLogDetail.text = "$filePath\n\n"
            // The read runs on a ThreadManager worker named "readLog", and its returned string is
            // discarded here.
            ThreadManager.getInstance().execute(Runnable { getFileContent(filePath) }, "readLog")
        }
    }

    /**
     * Runs off the main thread and touches tvLogDetail only through post. On an exception it
     * returns whatever was read before the failure, which is an empty string if the file could not
     * be opened.
     */
    internal fun getFileContent(filePath: String): String {
        var content = ""
        val file = File(filePath)
        try {
            val inputStream: InputStream = FileInputStream(file)
            val inputStreamReader =
                InputStreamReader(inputStream, Charset.defaultCharset())
            val reader = BufferedReader(inputStreamReader)
            var line: String? = ""
            // readLine strips line terminators, and trimIndent below removes the template's common
            // indent and its blank first and last lines, so a typical line is added as the line
            // plus one newline.
            while (reader.readLine().also { line = it } != null) {
                content +=
                    """
                $line
                
                """.trimIndent()
                // 发布一个runnable到主线程的消息队列中
                tvLogDetail.post {
                    // The lambda captures the content variable, not a copy, so a runnable that
                    // runs late shows newer text. It replaces the path header set in
                    // getFileDetail.
                    tvLogDetail.text = content
                }
            }
            inputStream.close()
        } catch (e: Exception) {
            // Errors are only printed, and the view keeps the last text posted.
            e.printStackTrace()
        }
        return content
    }
}
