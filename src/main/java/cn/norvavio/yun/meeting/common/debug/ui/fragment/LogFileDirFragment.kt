/*
 * Lists every file and folder under the app's external files directory and external cache
 * directory on a debug screen, and opens a chosen file on a detail screen. onCreateView calls
 * getFileList, which clears the shared fileList and refills it by walking each root with
 * getAllFiles. That same list goes to FileListAdapter, which shows folders as a bare path and
 * files as name, size and time.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingsdk.R
import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogFileDirFragment : Fragment() {

    inner class FileListAdapter(private var list: List<File>)
        : RecyclerView.Adapter<FileListAdapter.ViewHolder>() {

        inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
            val tvFileDir: TextView = view.findViewById(R.id.tv_file_dir)
            val tvFileName: TextView = view.findViewById(R.id.tv_file_name)
            val tvFileTime: TextView = view.findViewById(R.id.tv_file_time)
            val group: Group = view.findViewById(R.id.group_file)
        }

        /**
         * Divides by 1024, 1024² or 1024³ as a float, depending on which limit the byte count
         * falls below, and always prints two decimals. For example, 1536 bytes gives 1.5 and
         * prints "1.50KB", and 500 bytes prints "500.00B". Zero returns early as "0B".
         */
        private fun getFormatFileSize(files: Long): String {
            val df = DecimalFormat("#.00")
            var fileSizeString: String = ""
            if (files == 0L) return "0B"
            if(files < 1024) {
                fileSizeString = df.format(files) + "B"
            } else if(files < 1048576) {
                fileSizeString = df.format(files / 1024f) + "KB"
            } else if(files < 1073741824) {
                fileSizeString = df.format(files / 1048576f) + "MB"
            } else {
                fileSizeString = df.format(files / 1073741824f) + "GB"
            }
            return fileSizeString
        }

        /**
         * Builds a new formatter on each call and formats the epoch milliseconds in the default
         * time zone.
         */
        private fun millis2String(millis: Long): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
            return simpleDateFormat.format(Date(millis))
        }

        private fun openFile(file: File) {
            val bundle = Bundle()
            bundle.putString("filePath", file.absolutePath)
            findNavController().navigate(R.id.action_logFileDirFragment_to_logFileDetailFragment, bundle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.meetingcommon_layout_log_file_list_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = list.size

        /**
         * Views are recycled, so each branch sets both visibilities and the click listener.
         * Otherwise a folder row could keep a file row's listener or show stale fields.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val file = list.get(position)
            if (file.isDirectory) {
                holder.group.visibility = View.GONE
                holder.tvFileDir.visibility = View.VISIBLE
                holder.tvFileDir.text = file.absolutePath
                holder.itemView.setOnClickListener(null)
            } else {
                holder.group.visibility = View.VISIBLE
                holder.tvFileDir.visibility = View.GONE
                holder.tvFileDir.text = ""
                holder.tvFileName.text = file.name + "  --" + "(${getFormatFileSize(file.length())})"
                holder.tvFileTime.text = millis2String(file.lastModified())
                holder.itemView.setOnClickListener { openFile(file) }
            }
        }
    }

    private lateinit var rvLogFile: RecyclerView
    private val fileList: MutableList<File> = arrayListOf()

    /**
     * Appends in pre-order, so a folder always comes before its contents. Paths that no longer
     * exist are skipped. If listFiles returns null, only the folder entry is added.
     */
    private fun getAllFiles(dirPath: String) {
        val file = File(dirPath)
        if (!file.exists())
            return
        if (file.isFile) {
            fileList.add(file)
            return
        } else if (file.isDirectory) {
            val array = file.listFiles()
            fileList.add(file)
            array?.map {
                getAllFiles(it.absolutePath)
            }
        }
    }

    private fun getFileList(): List<File> {
        val file1 = AppUtil.getApp().externalCacheDir?.absolutePath
        val file2 = AppUtil.getApp().getExternalFilesDir(null)?.absolutePath

        // Clearing first keeps repeated calls from duplicating entries, because getAllFiles only
        // appends to this shared list.
        fileList.clear()
        // The files dir is walked before the cache dir, so its entries come first. A root that is
        // null because external storage is unavailable is skipped.
        file2?.let { getAllFiles(it) }
        file1?.let { getAllFiles(it) }
        return fileList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.meetingcommon_fragment_log_file_dir, container, false)
        rvLogFile = view.findViewById(R.id.rv_log_file)
        // The adapter receives the fragment's own fileList, not a copy.
        rvLogFile.adapter = FileListAdapter(getFileList())

        return view
    }
}
