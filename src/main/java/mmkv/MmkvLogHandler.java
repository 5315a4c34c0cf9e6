/*
 * Callback contract for MMKV: picks a recover strategy per mmapID on errors and on content change,
 * and receives log lines.
 */
package mmkv;

import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

public interface MmkvLogHandler {

	MMKVRecoverStrategic onErrorRecover(String mmapID);

	void log(MMKVLogLevel level, String file, int line, String function, String message);

	MMKVRecoverStrategic onContentChanged(String mmapID);
}
