/*
 * Single-method callback that receives one string message.
 */
package mmkv;

public interface MmkvCallback {
	void accept(String messager);
}
