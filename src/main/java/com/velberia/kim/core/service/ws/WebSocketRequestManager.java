/*
 * Tracks WebSocket invoke requests by request id until a response, a timeout or a send failure
 * ends them. addRequest puts a PendingRequest into the shared map and calls start. start schedules
 * the timeout, then sends the serialized InvokeRequest through the subclass's send. onResponse
 * parses the body, looks up the entry by id and completes it. Within one request, the running flag
 * and cancelTimer, both guarded by the request's own lock, let only the first of response and
 * timeout reach the callback. cancelTimer also removes the entry from the map.
 */
package com.velberia.kim.core.service.ws;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.velberia.kim.core.service.ws.exception.WsRequestException;
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType.InvokeRequest;
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType.InvokeResponse;
import com.velberia.kim.proto.google.rpc.Code;
import com.velberia.kim.proto.google.rpc.Status;
import com.norvavio.woa.lib.wlog.WLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class WebSocketRequestManager {
	public ConcurrentHashMap<String,PendingRequest> pendingRequests = new ConcurrentHashMap<>();

	/**
	 * Double-checked locking; volatile stops another thread from seeing a half-built instance.
	 */
	public static volatile WebSocketRequestManager instance;
	public static WebSocketRequestManager getInstance() {
		if (instance == null)
			synchronized(WebSocketRequestManager.class) {
		if (instance == null)
		instance = new WebSocketRequestManager();
	}

		return instance;
	}
	
	public void onResponse(String reqId, Code code, byte[] body) {
		try {
			Status status = null;
			// A non-zero code makes the body decode as a Status, and the same body is then parsed
			// again as an InvokeResponse. A parse failure is caught and only logged, so the
			// request is left to time out.
			if (code.getNumber() != 0) {
				status = Status.parseFrom(body);
				if (status != null) {
					WLog.infoFiltered("WebSocketRequestManager", "code:" + code.getNumber() + " status:" + status.getMessage() + " reqId:" + reqId);
				} else {
					WLog.infoFiltered("WebSocketRequestManager", "code:" + code.getNumber() + " reqId:" + reqId);
				}
			}

			InvokeResponse rps = InvokeResponse.parseFrom(body);
			// Entries are removed when a request ends, so a late response after a timeout or send
			// failure finds no entry.
			PendingRequest pending = pendingRequests.get(reqId);
			if (pending != null) {
				pending.complete(code,rps,status);
				// The two-argument remove drops only this exact entry. complete has normally
				// removed it already through cancelTimer.
				pendingRequests.remove(reqId, pending);
			}
		} catch (Exception e) {
			WLog.infoFiltered("WebSocketRequestManager", "invokeResponse error "+" reqId:"+reqId+" e:" + Log.getStackTraceString(e));
		}
	}

	/**
	 * 添加一个WebSocket请求，并监听回调
	 * 如果请求超时：则返回TIMEOUT,并结束该请求
	 * 如果收到回调：则返回回调的rps,并结束该请求
	 */
	public boolean addRequest(PendingRequest pendingRequest) {
		if (pendingRequest == null) {
			return false;
		}
		// A duplicate id is rejected, and the new request is neither registered nor started.
		if (pendingRequests.containsKey(pendingRequest.getReqId())) {
			//重复消息
			return false;
		}
		// The registry is set before start so that cancelTimer can remove the entry however the
		// request ends.
		pendingRequest.registry = pendingRequests;
		pendingRequests.put(pendingRequest.getReqId(),pendingRequest);
		pendingRequest.start();
		return true;
	}


	public enum LocalErrorCode {
		NONE,
		TIMEOUT,
		CANT_CONNECT_TO_HOST,
		SERVER_ERROR
	}

	/**
	 * Success carries a response with NONE. TIMEOUT and CANT_CONNECT_TO_HOST carry no payload.
	 * SERVER_ERROR comes with or without a Status.
	 */
	public static class RequestResult {
		public InvokeResponse response;
		public LocalErrorCode errorCode = LocalErrorCode.NONE;
		public Status status;

		public RequestResult(LocalErrorCode errorCode) {
			this.errorCode = errorCode;
		}

		public RequestResult(InvokeResponse response) {
			this.response = response;
		}

		public RequestResult(Status status, LocalErrorCode errorCode) {
			this.status = status;
			this.errorCode = errorCode;
		}

		public byte[] getReplyBytes() {
			// Error results have no response, so they yield an empty array.
			return response != null ? response.getReply().toByteArray() : new byte[0];
		}

		public LocalErrorCode getErrorCode() {
			return errorCode;
		}

		public Status getStatus() {
			return status;
		}

		public boolean isSuccess() {
			return LocalErrorCode.NONE.equals(errorCode);
		}
	}

	public interface ResponseCallback {
		void onResult(RequestResult requestResult);
	}

	public abstract static class PendingRequest {
		public static String TAG = "AbstractRequest";
		public volatile boolean running = false;
		public InvokeRequest request;
		public Timer timer = new Timer();
		/**
		 * Defaults to 3000 ms. start reads this value when it schedules the timer, so setTimeout
		 * must come before addRequest.
		 */
		public int timeoutMillis = 3 * 1000;
		public String reqId;
		public ResponseCallback callback;
		private ConcurrentHashMap<String, PendingRequest> registry;

		public PendingRequest(
				String reqId,
				String method,
				byte[] args,
				ResponseCallback callback) {
			InvokeRequest.Builder constantRequestArgs = InvokeRequest.newBuilder()
					.setMethod(method)
					.setArgs(ByteString.copyFrom(args));

			request = constantRequestArgs.build();
			this.reqId = reqId;
			this.callback = callback;
		}

		public PendingRequest setTimeout(int millis) {
			// Negative values keep the old timeout. Zero is accepted, and the timeout task then
			// runs as soon as it is scheduled.
			if (millis < 0)
				return this;
			timeoutMillis = millis;
			return this;
		}

		public abstract void send(byte[] content) throws WsRequestException;

		public String getReqId() {
			return reqId;
		}

		public void complete(Code code,InvokeResponse response, Status status) {
			synchronized (this) {
				// Checking and clearing running under the lock lets the first of response and
				// timeout win; a later call only logs.
				if (!running) {
					WLog.infoFiltered(TAG, "code:"+code.getNumber()+" complete: reqId:" + reqId + " multi");
					return;
				}

				cancelTimer();
			}
			if (code == null) {
				WLog.infoFiltered(TAG, "complete: reqId:" + reqId + " code is null");
				return;
			}
			// A null response ends the request without calling the callback.
			if (response == null) {
				WLog.infoFiltered(TAG, "code:" + code.getNumber()+" complete: reqId:" + reqId + " rps is null");
				return;
			} else {
				WLog.infoFiltered(TAG,"code:"+code.getNumber()+" complete: reqId:" + reqId);
			}

			// Code 0 delivers the response. Any other code gives SERVER_ERROR, carrying the parsed
			// Status when there is one.
			if (code.getNumber() == 0) {
				callback.onResult(new RequestResult(response));
			} else {
				callback.onResult(status != null ? new RequestResult(status,LocalErrorCode.SERVER_ERROR) : new RequestResult(LocalErrorCode.SERVER_ERROR));
			}
		}

		/**
		 * Called from complete, from the timeout task and on send failure. Nulling the timer lets
		 * later calls skip cancelling it again.
		 */
		public final synchronized void cancelTimer() {
			try {
				running = false;
				if (registry != null) {
					registry.remove(reqId, this);
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} catch (Exception e) {
				WLog.infoFiltered(TAG, "requestOver error:" + Log.getStackTraceString(e));
			}
		}

		public void start() {
			// running is set before sending, so a response that arrives while send is still
			// running is accepted.
			running = true;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (PendingRequest.this) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}

						//超时还没结束，说明还没收到消息，超时后的消息当废弃处理
						if (!running) {
							return;
						}
						cancelTimer();
					}
					// The callback runs outside the lock, so caller code never holds this
					// request's monitor.
					if (callback != null) {
						callback.onResult(new RequestResult(LocalErrorCode.TIMEOUT));
					}
				}
			}, timeoutMillis);

			// The timer is already scheduled, so a send that neither throws nor gets a reply still
			// ends as TIMEOUT. A thrown exception cancels the request and reports
			// CANT_CONNECT_TO_HOST instead.
			try {
				send(request.toByteArray());
			} catch (Exception e) {
				cancelTimer();
				if (callback != null) {
					callback.onResult(new RequestResult(LocalErrorCode.CANT_CONNECT_TO_HOST));
				}
				WLog.infoFiltered("web socket request failed:" + e.getMessage());
			}
		}
	}
}
