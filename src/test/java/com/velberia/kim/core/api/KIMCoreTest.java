/*
 * Exercises KIMCore's public calls end to end against two ImHttpServer instances on ports 18081
 * and 18083, which share one State holding users, chats, messages, uploaded bytes and push tokens.
 * setUp resets the core's static singletons, starts both servers and creates the chat, and every
 * test signs in through connect() or connectAndSync() before it checks anything on the core.
 * Callbacks are turned into CompletableFutures by helpers such as result, get and error, which
 * complete with the success value or the ErrorCode alike, and await bounds each wait at 15
 * seconds. Events from other members are made by calling State, and the core's reaction is
 * observed through listener queues.
 */
package com.velberia.kim.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.startup.AppInitializer;

import com.norvavio.woa.sdk.entry.EntryInitializer;
import com.velberia.kim.core.KIMDependencies;
import com.velberia.kim.core.api.callback.IResultCallback;
import com.velberia.kim.core.api.callback.ISendMessageCallback;
import com.velberia.kim.core.api.content.KIMCoreTextMessage;
import com.velberia.kim.core.db.CoreDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.im.ImHttpServer;

/**
 * The IM core through KIMCore against the IM stand-in: this client is member "1001" of a chat
 * with "1002", whose messages the stand-in posts as another client would.
 */
@RunWith(RobolectricTestRunner.class)
public class KIMCoreTest {
    /**
     * Both servers get this one State, so whatever one records the other sees; each test instance
     * starts with a fresh one.
     */
    private final ImHttpServer.State state = new ImHttpServer.State();
    private ImHttpServer woa;
    private ImHttpServer account;
    /**
     * The sign-in token State issued for user 1001, which connect passes to connectWithToken.
     */
    private String token;
    /**
     * Id of the type 2 chat named room between 1001 and 1002, which most tests use.
     */
    private long chatId;

    @Before
    public void setUp() throws Exception {
        // Runs the entry initializer for this test's application before the core is reset and
        // used.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(EntryInitializer.class);
        freshCore();
        woa = new ImHttpServer(state);
        woa.start(18081);
        account = new ImHttpServer(state);
        account.start(18083);
        // User 1001 is this client, so its token is kept; 1002 is the other member.
        token = state.addUser("1001");
        state.addUser("1002");
        chatId = state.createChat("room", 2, "1001", "1002");
    }

    @After
    public void tearDown() throws Exception {
        KIMCore.instance().disconnect();
        woa.close();
        account.close();
    }

    /** The core is one per process; each test starts it anew for this test's application. */
    private static void freshCore() throws Exception {
        // Each field is set to null so the next access creates it anew, and the offsets kept by
        // the event-stream manager are emptied.
        clear(KIMCore.class, "sInstance");
        clear(KIMDependencies.class, "provider");
        clear(KIMDependencies.class, "jobManager");
        clear(CoreDatabase.class, "instance");
        KIMDependencies.getEventStreamManager().getOffsets().clear();
    }

    /**
     * Works only for static fields: Field.set with a null receiver throws NullPointerException on
     * an instance field.
     */
    private static void clear(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A callback that never fires ends in TimeoutException after 15 s instead of hanging the run.
     */
    private static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(15, TimeUnit.SECONDS);
    }

    /**
     * Completes with the value on success and with the ErrorCode on error, so callers tell the two
     * apart by type.
     */
    private static <T> IResultCallback<T> result(CompletableFuture<Object> future) {
        return new IResultCallback<T>() {
            @Override
            public void onSuccess(T r) {
                future.complete(r);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                future.complete(errorCode);
            }
        };
    }

    /**
     * Calls init, adds the status listener and then connects; the test fails unless onSuss fires
     * within the await limit.
     */
    private void connect(List<Integer> statuses) throws Exception {
        CompletableFuture<String> connected = new CompletableFuture<>();
        KIMCore.instance().init("app-key");
        // Added before connecting, so statuses sees the changes made during sign-in.
        KIMCore.instance().addOnConnectStatusListener(null, statuses::add);
        KIMCore.instance().connectWithToken(token, new KIMCore.ConnectWithTokenCallback() {
            @Override
            public void onFail(String msg) {
                connected.complete("fail:" + msg);
            }

            @Override
            public void onSuss() {
                connected.complete("ok");
            }
        });
        // A failure completes with fail: and its message, which this assertion then prints.
        assertEquals("ok", await(connected));
    }

    /**
     * onAttached is ignored; the future ends with the message on success or the ErrorCode on
     * failure.
     */
    private static ISendMessageCallback sendCallback(CompletableFuture<Object> future) {
        return new ISendMessageCallback() {
            @Override
            public void onAttached(KIMCoreMessage message) {
            }

            @Override
            public void onSuss(KIMCoreMessage message) {
                future.complete(message);
            }

            @Override
            public void onError(KIMCoreMessage message, ErrorCode errorCode) {
                future.complete(errorCode);
            }
        };
    }

    /**
     * Casts the content to text, so it throws ClassCastException for any other kind of content.
     */
    private static String text(KIMCoreMessage message) {
        return ((KIMCoreTextMessage) message.getContent()).getText();
    }

    @Test
    public void connectWithTokenSignsInOnTheLongConnection() throws Exception {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        connect(statuses);
        // Status 1 must appear somewhere and the last must be 2, for example [1, 2]; values in
        // between are not checked.
        assertTrue(statuses.toString(), statuses.contains(1));
        assertEquals(2, (int) statuses.get(statuses.size() - 1));
        // The session string sign-in leaves starts with V02.
        assertTrue(KIMCore.instance().getSession().startsWith("V02"));
    }

    @Test
    public void textGoesToTheOtherMemberAndTheirReplyComesBack() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        BlockingQueue<KIMCoreMessage> received = new LinkedBlockingQueue<>();
        // Registered before the reply is posted, so the queue cannot miss it.
        KIMCore.instance().addOnReceiveMessageListener(null, received::add);

        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMessage(KIMCoreMessageFactory.createText("hello",
                new KIMCoreMessageFactory.MessageParamBuilder(String.valueOf(chatId))), sendCallback(sent));
        KIMCoreMessage mine = (KIMCoreMessage) await(sent);
        // The first message in the chat gets seq 1 and comes from this client; 0 is the status a
        // delivered send ends in, against 2 for the failed sends below.
        assertEquals(1L, mine.getSeq());
        assertEquals("1001", mine.getSenderUid());
        assertEquals(0, mine.getMessageStatus());

        state.post(chatId, "1002", "hi back");
        // poll returns null after 10 s, which then fails in text() with a NullPointerException.
        KIMCoreMessage theirs = received.poll(10, TimeUnit.SECONDS);
        assertEquals("hi back", text(theirs));
        assertEquals("1002", theirs.getSenderUid());
        assertEquals(String.valueOf(chatId), theirs.getChatId());
    }

    @Test
    public void chatListHoldsTheSyncedChatWithItsUnreadCount() throws Exception {
        // Both messages are posted before connect, so they reach the client through the chat sync
        // at sign-in; the sync listener is added before connect so its onFinish cannot be missed.
        state.post(chatId, "1002", "one");
        state.post(chatId, "1002", "two");
        CompletableFuture<Void> synced = new CompletableFuture<>();
        KIMCore.instance().addChatSyncServerListener(null, new com.velberia.kim.core.api.callback.OnChatSyncServerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPartSus() {
            }

            @Override
            public void onFinish() {
                synced.complete(null);
            }
        });
        connect(new CopyOnWriteArrayList<>());
        // Waits for the sync to finish so getChatList reads the synced chat.
        await(synced);

        CompletableFuture<Object> list = new CompletableFuture<>();
        KIMCore.instance().getChatList(result(list));
        @SuppressWarnings("unchecked")
        List<KIMCoreChat> chats = (List<KIMCoreChat>) await(list);
        assertEquals(1, chats.size());
        assertEquals("room", chats.get(0).getName());
        // Two messages from 1002 give this client an unread count of 2.
        assertEquals(2, chats.get(0).getUnReadCount());
    }

    @Test
    public void clearingUnreadReadsTheChatOnTheServer() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        BlockingQueue<KIMCoreMessage> received = new LinkedBlockingQueue<>();
        KIMCore.instance().addOnReceiveMessageListener(null, received::add);
        state.post(chatId, "1002", "unread");
        // The polled message is discarded; the poll only waits until it has arrived, so the unread
        // count below includes it.
        received.poll(10, TimeUnit.SECONDS);

        CompletableFuture<Object> before = new CompletableFuture<>();
        KIMCore.instance().getChat(String.valueOf(chatId), result(before));
        assertEquals(1, ((KIMCoreChat) await(before)).getUnReadCount());

        CompletableFuture<Object> cleared = new CompletableFuture<>();
        KIMCore.instance().clearChatUnreadCountBy(String.valueOf(chatId), result(cleared));
        // Clearing completes with true, and the getChat that follows reads the count back as 0.
        assertEquals(true, await(cleared));
        CompletableFuture<Object> after = new CompletableFuture<>();
        KIMCore.instance().getChat(String.valueOf(chatId), result(after));
        assertEquals(0, ((KIMCoreChat) await(after)).getUnReadCount());
    }

    @Test
    public void historyPagesBackToTheFirstMessageAndEnds() throws Exception {
        // Three messages a, b and c are posted before connect, each later than the one before.
        for (String t : new String[]{"a", "b", "c"}) {
            state.post(chatId, "1002", t);
        }
        connect(new CopyOnWriteArrayList<>());

        CompletableFuture<Object> first = new CompletableFuture<>();
        // A time of 0 starts from the newest, and pages come newest first: with a size of 2 that
        // is c then b.
        KIMCore.instance().getHistoryMessages(String.valueOf(chatId), 0, 2, result(first));
        @SuppressWarnings("unchecked")
        List<KIMCoreMessage> newest = (List<KIMCoreMessage>) await(first);
        assertEquals(2, newest.size());
        assertEquals("c", text(newest.get(0)));
        assertEquals("b", text(newest.get(1)));

        CompletableFuture<Object> second = new CompletableFuture<>();
        // The next page starts at the send time of the oldest message so far and leaves that
        // message out: from b's time only a remains.
        KIMCore.instance().getHistoryMessages(String.valueOf(chatId), newest.get(1).getSendTime(), 2, result(second));
        @SuppressWarnings("unchecked")
        List<KIMCoreMessage> older = (List<KIMCoreMessage>) await(second);
        assertEquals(1, older.size());
        assertEquals("a", text(older.get(0)));

        CompletableFuture<Object> end = new CompletableFuture<>();
        KIMCore.instance().getHistoryMessages(String.valueOf(chatId), older.get(0).getSendTime(), 2, result(end));
        // From a's time nothing older is left, and the empty list marks the end.
        assertTrue(((List<?>) await(end)).isEmpty());

        // a range whose end is 0 has no upper bound, so it holds every stored message
        CompletableFuture<Object> range = new CompletableFuture<>();
        KIMCore.instance().getHistoryMessagesByRange(String.valueOf(chatId), 0, 0, result(range));
        assertEquals(3, ((List<?>) await(range)).size());
    }

    @Test
    public void sendTheServerRefusesOnceIsRetriedAndArrives() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        // Added after connect, so it hears only this send.
        KIMCore.instance().addSendMsgStatusListener(null, s -> statuses.add(s.messageStatus));
        // State refuses the next single send; the core tries again, and the statuses heard are 1
        // then 0 with no failed status between them.
        state.failNextSends(1);

        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMessage(KIMCoreMessageFactory.createText("again",
                new KIMCoreMessageFactory.MessageParamBuilder(String.valueOf(chatId))), sendCallback(sent));
        KIMCoreMessage message = (KIMCoreMessage) await(sent);
        // The retried message still gets seq 1.
        assertEquals(1L, message.getSeq());
        assertEquals(java.util.Arrays.asList(1, 0), statuses);
    }

    @Test
    public void sendToAnUnknownChatFailsAndStaysFailed() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        KIMCore.instance().addSendMsgStatusListener(null, s -> statuses.add(s.messageStatus));

        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMessage(KIMCoreMessageFactory.createText("lost",
                new KIMCoreMessageFactory.MessageParamBuilder("999")), sendCallback(sent));
        // Chat 999 does not exist on the server, so the send ends in ChatNotFound and statuses 1
        // then 2, with no retry in between.
        assertEquals("ChatNotFound", ((ErrorCode) await(sent)).code);
        assertEquals(java.util.Arrays.asList(1, 2), statuses);

        CompletableFuture<Object> local = new CompletableFuture<>();
        // Long.MAX_VALUE as the time bound reads the newest local messages; the failed message is
        // kept locally with status 2.
        KIMCore.instance().getHistoryMessagesFromLocal("999", Long.MAX_VALUE, 10, result(local));
        @SuppressWarnings("unchecked")
        List<KIMCoreMessage> stored = (List<KIMCoreMessage>) await(local);
        assertEquals(2, stored.get(0).getMessageStatus());
    }

    @Test
    public void anUnknownChatIsAnError() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        CompletableFuture<Object> chat = new CompletableFuture<>();
        // 424242 is a chat id State never created.
        KIMCore.instance().getChat("424242", result(chat));
        assertEquals("ChatNotFound", ((ErrorCode) await(chat)).code);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        CompletableFuture<Object> out = new CompletableFuture<>();
        KIMCore.instance().logout(result(out));
        assertEquals(true, await(out));
        // Besides the callback's true, the event sync manager no longer counts as authed.
        assertFalse(com.velberia.kim.core.event.EventSyncManager.getInstance().isAuthed());
    }
    @Test
    public void imageIsUploadedThenSentWithItsStoreKey() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        java.io.File file = java.io.File.createTempFile("pic", ".png");
        // The file's bytes are later compared with what State stores under the returned key.
        java.nio.file.Files.write(file.toPath(), "picture bytes".getBytes());
        KIMCoreMessage message = new KIMCoreMessage(String.valueOf(chatId),
                com.velberia.kim.core.api.content.KIMCoreImageMessage.create(file.getPath(), 4, 3), null);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        CompletableFuture<Object> sent = new CompletableFuture<>();
        // Uploads the file and sends the message with the store key; each progress percentage is
        // collected and the last must be 100.
        KIMCore.instance().sendMedia(message, file, new com.velberia.kim.core.api.callback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(KIMCoreMessage m, int p) {
                progress.add(p);
            }

            @Override
            public void onCanceled(KIMCoreMessage m) {
                sent.complete("canceled");
            }

            @Override
            public void onAttached(KIMCoreMessage m) {
            }

            @Override
            public void onSuss(KIMCoreMessage m) {
                sent.complete(m);
            }

            @Override
            public void onError(KIMCoreMessage m, ErrorCode errorCode) {
                sent.complete(errorCode);
            }
        });
        KIMCoreMessage done = (KIMCoreMessage) await(sent);
        String key = ((com.velberia.kim.core.api.content.KIMCoreImageMessage) done.getContent()).getStoreKey();
        assertEquals("picture bytes", new String(state.stored(key)));
        assertEquals(100, (int) progress.get(progress.size() - 1));

        CompletableFuture<Object> url = new CompletableFuture<>();
        KIMCore.instance().getMediaDownloadUrl(key, result(url));
        // The download URL for the key ends in /storage/ followed by the key.
        assertTrue(String.valueOf(await(url)).endsWith("/storage/" + key));
    }

    @Test
    public void draftIsKeptAndListenersHearIt() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        CompletableFuture<Object> chat = new CompletableFuture<>();
        // The chat is loaded before the draft is set; the loaded value is not checked.
        KIMCore.instance().getChat(String.valueOf(chatId), result(chat));
        await(chat);
        List<String> heard = new CopyOnWriteArrayList<>();
        // Added before setDraft, so heard ends with exactly one entry, chat id and draft joined by
        // a colon.
        KIMCore.instance().addOnDraftChangeListener(null, (id, draft) -> heard.add(id + ":" + draft));

        CompletableFuture<Object> set = new CompletableFuture<>();
        KIMCore.instance().setDraft(String.valueOf(chatId), "half a thought", result(set));
        assertEquals(true, await(set));
        CompletableFuture<Object> got = new CompletableFuture<>();
        KIMCore.instance().getDraft(String.valueOf(chatId), result(got));
        assertEquals("half a thought", await(got));
        // With a chat id of 5, for example, the single entry is 5:half a thought.
        assertEquals(java.util.Collections.singletonList(chatId + ":half a thought"), heard);
    }

    @Test
    public void membersOfTheChatComeFromTheServer() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        CompletableFuture<Object> members = new CompletableFuture<>();
        KIMCore.instance().getChatMember(String.valueOf(chatId), result(members));
        @SuppressWarnings("unchecked")
        List<KIMCoreChatMember> list = (List<KIMCoreChatMember>) await(members);
        // Members come back in the order 1001 then 1002, and 1001, the first member given to
        // createChat, has role 3.
        assertEquals(2, list.size());
        assertEquals("1001", list.get(0).getUserId());
        assertEquals(3L, list.get(0).getRole());
        assertEquals("1002", list.get(1).getUserId());
    }

    @Test
    public void chatReadOnAnotherDeviceIsReadHereToo() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        BlockingQueue<KIMCoreMessage> received = new LinkedBlockingQueue<>();
        KIMCore.instance().addOnReceiveMessageListener(null, received::add);
        BlockingQueue<String> props = new LinkedBlockingQueue<>();
        // Each props change is recorded as chat id, prop and last value joined by colons; the now
        // value is ignored.
        KIMCore.instance().addChatPropsListener(null, (id, prop, last, now) -> props.add(id + ":" + prop + ":" + last));
        state.post(chatId, "1002", "seen elsewhere");
        // Waiting for the message makes sure the local unread count is 1 before the read from the
        // other device arrives.
        received.poll(10, TimeUnit.SECONDS);

        // State reports that 1001 read the chat on another device; the core reports chat_read with
        // last value 1 and drops the local unread count to 0.
        state.readElsewhere(chatId, "1001");
        assertEquals(chatId + ":chat_read:1", props.poll(10, TimeUnit.SECONDS));
        CompletableFuture<Object> chat = new CompletableFuture<>();
        KIMCore.instance().getChat(String.valueOf(chatId), result(chat));
        assertEquals(0, ((KIMCoreChat) await(chat)).getUnReadCount());
    }
    @Test
    public void renameEventFromTheStreamRenamesTheLocalChat() throws Exception {
        // the sign-in's chat sync, read before the rename and stored after it, would put the old name back
        connectAndSync();
        CompletableFuture<Object> before = new CompletableFuture<>();
        KIMCore.instance().getChat(String.valueOf(chatId), result(before));
        assertEquals("room", ((KIMCoreChat) await(before)).getName());

        state.renameChat(chatId, "1001", "renamed room");
        String name = null;
        // Polls getChat every 100 ms for up to 60 s, since the rename reaches the client through
        // the event stream at some later moment.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !"renamed room".equals(name); ) {
            Thread.sleep(100);
            CompletableFuture<Object> after = new CompletableFuture<>();
            KIMCore.instance().getChat(String.valueOf(chatId), result(after));
            name = ((KIMCoreChat) await(after)).getName();
        }
        assertEquals("renamed room", name);
    }
    @Test
    public void aFailedMessageIsResentOnceItsChatExists() throws Exception {
        // The send to the missing chat 999 fails and leaves the message stored locally, which is
        // read back as failed.
        connect(new CopyOnWriteArrayList<>());
        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMessage(KIMCoreMessageFactory.createText("early",
                new KIMCoreMessageFactory.MessageParamBuilder("999")), sendCallback(sent));
        assertEquals("ChatNotFound", ((ErrorCode) await(sent)).code);
        CompletableFuture<Object> local = new CompletableFuture<>();
        KIMCore.instance().getHistoryMessagesFromLocal("999", Long.MAX_VALUE, 10, result(local));
        @SuppressWarnings("unchecked")
        KIMCoreMessage failed = ((List<KIMCoreMessage>) await(local)).get(0);

        // State now creates chat 999, so the same local message can be delivered.
        state.addChat(999L, "late", 0);
        CompletableFuture<Object> resent = new CompletableFuture<>();
        // resendMessage takes the local id and reports through the media callback type, even for
        // text.
        KIMCore.instance().resendMessage(failed.getLocalId(), new com.velberia.kim.core.api.callback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(KIMCoreMessage m, int p) {
            }

            @Override
            public void onCanceled(KIMCoreMessage m) {
                resent.complete("canceled");
            }

            @Override
            public void onAttached(KIMCoreMessage m) {
            }

            @Override
            public void onSuss(KIMCoreMessage m) {
                resent.complete(m);
            }

            @Override
            public void onError(KIMCoreMessage m, ErrorCode errorCode) {
                resent.complete(errorCode);
            }
        });
        KIMCoreMessage message = (KIMCoreMessage) await(resent);
        // The resent message keeps its local id and text and gets seq 1 in the new chat.
        assertEquals(failed.getLocalId(), message.getLocalId());
        assertEquals(1L, message.getSeq());
        assertEquals("early", text(message));
    }

    /**
     * Shared form of the inline media callbacks: the future ends with the message, the string
     * canceled or the ErrorCode, and each progress value goes to the list.
     */
    private static com.velberia.kim.core.api.callback.ISendMediaMessageCallback mediaCallback(CompletableFuture<Object> future,
                                                                                              List<Integer> progress) {
        return new com.velberia.kim.core.api.callback.ISendMediaMessageCallback() {
            @Override
            public void onProgress(KIMCoreMessage m, int p) {
                progress.add(p);
            }

            @Override
            public void onCanceled(KIMCoreMessage m) {
                future.complete("canceled");
            }

            @Override
            public void onAttached(KIMCoreMessage m) {
            }

            @Override
            public void onSuss(KIMCoreMessage m) {
                future.complete(m);
            }

            @Override
            public void onError(KIMCoreMessage m, ErrorCode errorCode) {
                future.complete(errorCode);
            }
        };
    }

    /**
     * The suffix runs from the last dot, so big.png gives prefix big.png and suffix .png; a name
     * without a dot throws StringIndexOutOfBoundsException.
     */
    private java.io.File file(String name, byte[] bytes) throws Exception {
        java.io.File file = java.io.File.createTempFile(name, name.substring(name.lastIndexOf('.')));
        java.nio.file.Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void largeImageGoesUpInPartsAndIsAssembledOnTheStore() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        // 6 × 1024 × 1024 + 123 = 6,291,579 bytes from a seeded Random, so the content is the same
        // on every run; State is expected to count 2 pieces for it.
        byte[] bytes = new byte[6 * 1024 * 1024 + 123];
        new java.util.Random(7).nextBytes(bytes);
        java.io.File file = file("big.png", bytes);
        KIMCoreMessage message = new KIMCoreMessage(String.valueOf(chatId),
                com.velberia.kim.core.api.content.KIMCoreImageMessage.create(file.getPath(), 4, 3), null);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMedia(message, file, mediaCallback(sent, progress));
        Object r = await(sent);
        // An ErrorCode is rethrown with its code and msg, so the failure says why rather than
        // ending in a ClassCastException.
        if (r instanceof ErrorCode) throw new AssertionError(((ErrorCode) r).code + " / " + ((ErrorCode) r).msg);
        KIMCoreMessage done = (KIMCoreMessage) r;
        String key = ((com.velberia.kim.core.api.content.KIMCoreImageMessage) done.getContent()).getStoreKey();
        // The assembled bytes match exactly, and State counted 2 pieces for the key.
        assertTrue(java.util.Arrays.equals(bytes, state.stored(key)));
        assertEquals(2, state.pieces(key));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void anUploadTheStoreRefusesFailsTheImageMessage() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        // State refuses the next upload, and the image message ends in NetworkError.
        state.failNextUploads(1);
        java.io.File file = file("pic.png", "refused bytes".getBytes());
        KIMCoreMessage message = new KIMCoreMessage(String.valueOf(chatId),
                com.velberia.kim.core.api.content.KIMCoreImageMessage.create(file.getPath(), 4, 3), null);
        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMedia(message, file, mediaCallback(sent, new CopyOnWriteArrayList<>()));
        assertEquals("NetworkError", ((ErrorCode) await(sent)).code);

        CompletableFuture<Object> local = new CompletableFuture<>();
        KIMCore.instance().getHistoryMessagesFromLocal(String.valueOf(chatId), Long.MAX_VALUE, 10, result(local));
        @SuppressWarnings("unchecked")
        List<KIMCoreMessage> stored = (List<KIMCoreMessage>) await(local);
        // Only one message is stored locally, in status 2, so the failed image is kept once.
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getMessageStatus());
    }

    @Test
    public void mediaUploadSendsTheFileToTheAddressTheServerHandsOut() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        java.io.File file = file("note.txt", "a file on its own".getBytes());
        CompletableFuture<Object> uploaded = new CompletableFuture<>();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // The callback's fileKey names the bytes in State and its extension comes from the file
        // name; "chat" and 0 are passed as given.
        KIMCore.instance().uploadMedia(file, "chat", 0, new com.velberia.kim.core.api.callback.IMediaUploadCallback() {
            @Override
            public void onSuccess(String fileKey, String extension) {
                uploaded.complete(fileKey + "|" + extension);
            }

            @Override
            public void onProgressUpdate(int p) {
                progress.add(p);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                uploaded.complete(errorCode);
            }
        });
        // A success completes with key and extension joined by a pipe, which the split takes apart
        // again.
        String[] answer = String.valueOf(await(uploaded)).split("\\|");
        assertEquals("txt", answer[1]);
        assertEquals("a file on its own", new String(state.stored(answer[0])));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    /**
     * Sends text to the room chat and returns the sent message; an ErrorCode result throws
     * ClassCastException here.
     */
    private KIMCoreMessage sendText(String text) throws Exception {
        CompletableFuture<Object> sent = new CompletableFuture<>();
        KIMCore.instance().sendMessage(KIMCoreMessageFactory.createText(text,
                new KIMCoreMessageFactory.MessageParamBuilder(String.valueOf(chatId))), sendCallback(sent));
        return (KIMCoreMessage) await(sent);
    }

    /**
     * Looks for a server msgId among the newest 10 locally stored messages of the room chat,
     * returning null when it is not among them.
     */
    private KIMCoreMessage local(String msgId) throws Exception {
        CompletableFuture<Object> local = new CompletableFuture<>();
        KIMCore.instance().getHistoryMessagesFromLocal(String.valueOf(chatId), Long.MAX_VALUE, 10, result(local));
        @SuppressWarnings("unchecked")
        List<KIMCoreMessage> stored = (List<KIMCoreMessage>) await(local);
        for (KIMCoreMessage m : stored) {
            if (msgId.equals(m.getMsgId())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void quickReplyOfAnotherMemberIsMergedIntoTheMessage() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        KIMCoreMessage mine = sendText("thumbs?");
        BlockingQueue<com.velberia.kim.core.api.cmd.KIMCoreCmdQuickReply> replies = new LinkedBlockingQueue<>();
        KIMCore.instance().addOnMessageQuickReplyListener(null, replies::add);

        // State reports 1002's quick reply 7 on this message; with a last argument of 1 the merged
        // item shows reply_id 7 and total 1, and with 0 below the item is gone and ext is null.
        state.quickReply(chatId, Long.parseLong(mine.getMsgId()), "1002", 7, 1);
        com.velberia.kim.core.api.cmd.KIMCoreCmdQuickReply heard = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(mine.getMsgId(), heard.getOperations().get(0).getMsgId());
        // The merged ext is read from the local copy of the message, not from the event.
        com.google.gson.JsonObject ext = com.google.gson.JsonParser.parseString(local(mine.getMsgId()).getExt()).getAsJsonObject();
        com.google.gson.JsonObject reply = ext.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(7, reply.get("reply_id").getAsLong());
        assertEquals(1, reply.get("total").getAsInt());
        assertEquals("1002", reply.getAsJsonArray("users").get(0).getAsJsonObject().get("user_id").getAsString());

        state.quickReply(chatId, Long.parseLong(mine.getMsgId()), "1002", 7, 0);
        // The second event is waited for so the local store has merged it before ext is read.
        replies.poll(10, TimeUnit.SECONDS);
        assertEquals(null, local(mine.getMsgId()).getExt());
    }

    @Test
    public void messageReadStatusOrderIsKeptFromTheListeners() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        KIMCoreMessage mine = sendText("seen?");
        List<Object> statuses = new CopyOnWriteArrayList<>();
        KIMCore.instance().addOnMessageReadStatusListener(null, statuses::add);
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        KIMCore.instance().addOnMessageQuickReplyListener(null, replies::add);

        // A read-status event followed by a quick reply: once the reply has been heard, the
        // read-status listener still has received nothing.
        state.messageRead(chatId, Long.parseLong(mine.getMsgId()), java.util.Collections.singletonList("1002"),
                java.util.Collections.emptyList());
        state.quickReply(chatId, Long.parseLong(mine.getMsgId()), "1002", 8, 1);
        assertTrue(replies.poll(10, TimeUnit.SECONDS) != null);
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void aCustomSenderSendsTheMessagesItTakes() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        List<String> handed = new CopyOnWriteArrayList<>();
        // match() picks text messages starting with custom:, and the sender from newSender handles
        // them in place of the normal send.
        KIMCore.instance().addCustomMessageSenderFactory(new com.velberia.kim.core.api.config.ICustomMessageSenderFactory() {
            @Override
            public boolean match(KIMCoreMessage message) {
                return message.getContent() instanceof KIMCoreTextMessage && text(message).startsWith("custom:");
            }

            @Override
            public com.velberia.kim.core.api.config.KIMCoreBaseCustomSender newSender() {
                return new com.velberia.kim.core.api.config.KIMCoreBaseCustomSender() {
                    @Override
                    public KIMCoreMessage onSend(KIMCoreMessage message) {
                        // Reports progress 50 and returns the message unchanged, which the core
                        // takes as the sent result.
                        notifyProgress(50, false);
                        handed.add(text(message));
                        return message;
                    }
                };
            }
        });
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        KIMCore.instance().addSendMsgStatusListener(null, s -> statuses.add(s.messageStatus));

        KIMCoreMessage sent = sendText("custom:ping");
        assertEquals(java.util.Collections.singletonList("custom:ping"), handed);
        // seq stays 0, unlike the seq 1 that server sends get, while the last send status is still
        // 0.
        assertEquals(0L, sent.getSeq());
        assertEquals(0, (int) statuses.get(statuses.size() - 1));
    }

    /**
     * Runs one callback-style call and returns its success value; since T is erased, an ErrorCode
     * result throws ClassCastException only at the caller's assignment or use.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(java.util.function.Consumer<IResultCallback<T>> call) throws Exception {
        CompletableFuture<Object> future = new CompletableFuture<>();
        call.accept(result(future));
        return (T) await(future);
    }

    /**
     * Returns the ErrorCode's code; a success result throws ClassCastException here instead.
     */
    private static <T> String error(java.util.function.Consumer<IResultCallback<T>> call) throws Exception {
        CompletableFuture<Object> future = new CompletableFuture<>();
        call.accept(result(future));
        return ((ErrorCode) await(future)).code;
    }

    /**
     * Adds the sync listener before connect so the onFinish of the sign-in's sync cannot be
     * missed, then waits for it.
     */
    private void connectAndSync() throws Exception {
        CompletableFuture<Void> synced = new CompletableFuture<>();
        KIMCore.instance().addChatSyncServerListener(null, new com.velberia.kim.core.api.callback.OnChatSyncServerListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPartSus() {
            }

            @Override
            public void onFinish() {
                synced.complete(null);
            }
        });
        connect(new CopyOnWriteArrayList<>());
        await(synced);
    }

    @Test
    public void theSenderRecallsItsMessageButNotAnothers() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        KIMCoreMessage mine = sendText("oops");
        // post returns the stored message as JSON, and its id is the server msgId.
        String theirs = state.post(chatId, "1002", "keep").get("id").getAsString();

        // Recalling this client's own message returns it with null content, and the server keeps
        // an empty text in its place, seen as "1001: " in state.texts; recalling 1002's message is
        // refused with NoPermission.
        KIMCoreMessage recalled = get(cb -> KIMCore.instance().recallMessage(String.valueOf(chatId), mine.getMsgId(), cb));
        assertEquals(mine.getMsgId(), recalled.getMsgId());
        assertEquals(null, recalled.getContent());
        assertEquals(java.util.Arrays.asList("1001: ", "1002: keep"), state.texts(chatId));

        assertEquals("NoPermission", KIMCoreTest.<KIMCoreMessage>error(cb ->
                KIMCore.instance().recallMessage(String.valueOf(chatId), theirs, cb)));
    }

    @Test
    public void forwardOneByOneCopiesIntoTheOtherChatAndFailsForAnUnknownOne() throws Exception {
        // A second chat with the same two members, created before connect.
        long other = state.createChat("other", 2, "1001", "1002");
        connect(new CopyOnWriteArrayList<>());
        KIMCoreMessage mine = sendText("pass it on");

        // Forwards one message to other and to 999: the copy lands in other with the same text,
        // and 999 comes back in failChats instead of failing the whole call.
        com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage.ForwardResult forwarded = get(cb ->
                KIMCore.instance().forwardOneByOneMessage(new KIMCoreMessage.KIMCoreForwardParam(String.valueOf(chatId),
                        java.util.Collections.singletonList(mine.getMsgId()), java.util.Arrays.asList(String.valueOf(other), "999")), cb));
        assertEquals(1, forwarded.msgs.size());
        assertEquals(String.valueOf(other), forwarded.msgs.get(0).getChatId());
        assertEquals("pass it on", text(forwarded.msgs.get(0)));
        assertEquals("999", forwarded.failChats.get(0).chatId);
        assertEquals(java.util.Collections.singletonList("1001: pass it on"), state.texts(other));
    }

    @Test
    public void aMergedForwardCarriesTheMessagesItForwards() throws Exception {
        long other = state.createChat("other", 2, "1001", "1002");
        // The first message comes from 1002 and the second from this client, so the merged card
        // covers both senders.
        String first = state.post(chatId, "1002", "first").get("id").getAsString();
        connect(new CopyOnWriteArrayList<>());
        KIMCoreMessage second = sendText("second");

        com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage.ForwardResult forwarded = get(cb ->
                KIMCore.instance().forwardMergeMessage(new KIMCoreMessage.KIMCoreForwardParam(String.valueOf(chatId),
                        java.util.Arrays.asList(first, second.getMsgId()), java.util.Collections.singletonList(String.valueOf(other))), cb));
        KIMCoreMessage card = forwarded.msgs.get(0);
        com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage content =
                (com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage) card.getContent();
        // The card's title is the source chat's name, and its first preview is the first forwarded
        // text.
        assertEquals("room", content.getTitle());
        assertEquals("first", content.getMsgPreview().get(0).getContentPreviews());

        // The forwarded messages are read back from the card in the target chat, in their original
        // order.
        KIMCoreMergeMessages merged = get(cb -> KIMCore.instance().getForwardMergeMessages(String.valueOf(other), card.getMsgId(), null, cb));
        assertEquals(2, merged.getMessages().size());
        assertEquals("first", text(merged.getMessages().get(0)));
        assertEquals("second", text(merged.getMessages().get(1)));
    }

    @Test
    public void aQuickReplyIsAddedAndItsUsersArePagedToTheEnd() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        long theirs = state.post(chatId, "1002", "react").get("id").getAsLong();

        // This client adds a thumbs-up and the server returns its reply id; State then adds 1002
        // to the same reply, making the total 2.
        KIMCoreQuickReplyRequest.Result added = get(cb -> KIMCore.instance().messageQuickReply(String.valueOf(chatId),
                String.valueOf(theirs), new KIMCoreQuickReplyRequest.Body("thumbs-up", "add"), cb));
        state.quickReply(chatId, theirs, "1002", added.getReplyId(), 1);

        // Page size 1 from 0 gives 1001 and a next id; the page from that id gives 1002 and next
        // id 0, which marks the end.
        KIMCoreQuickReplyRequest.PageResult page = get(cb -> KIMCore.instance().getMessageQuickReplies(String.valueOf(chatId),
                String.valueOf(theirs), new KIMCoreQuickReplyRequest.PageBody(added.getReplyId(), 0, 1), cb));
        assertEquals(2, page.getReply().getTotal());
        assertEquals("1001", page.getReply().getUsers().get(0).getUserId());
        KIMCoreQuickReplyRequest.PageResult last = get(cb -> KIMCore.instance().getMessageQuickReplies(String.valueOf(chatId),
                String.valueOf(theirs), new KIMCoreQuickReplyRequest.PageBody(added.getReplyId(), page.getNextId(), 1), cb));
        assertEquals("1002", last.getReply().getUsers().get(0).getUserId());
        assertEquals(0L, last.getNextId());
    }

    @Test
    public void aMessageMarkedReadListsItsReader() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        String theirs = state.post(chatId, "1002", "did you read it").get("id").getAsString();

        // Marking 1002's message read returns true; the read members listed afterwards are only
        // 1001, with a read count of 1 and an unread count of 0.
        Boolean marked = get(cb -> KIMCore.instance().updateMsgReadStatus(String.valueOf(chatId), java.util.Collections.singletonList(theirs), cb));
        assertTrue(marked);
        KIMCoreMessage.KIMCoreMessageReadStatus status = get(cb ->
                KIMCore.instance().getMessageReadMembers(String.valueOf(chatId), theirs, true, 0, 10, cb));
        assertEquals(1, status.readCount);
        assertEquals(0, status.unreadCount);
        assertEquals(java.util.Collections.singletonList("1001"), status.readMembers);
    }

    @Test
    public void aBoxListsItsUnreadChatsIsStickiedAndReadAsOne() throws Exception {
        // The chat is put in box type 1, named apps, for 1001 before the message and the sync, so
        // the synced box has 1 unread.
        state.putInBox(chatId, "1001", 1, "apps");
        state.post(chatId, "1002", "in a box");
        connectAndSync();

        List<KIMCoreBox> boxes = get(cb -> KIMCore.instance().getBoxList(cb));
        assertEquals(1, boxes.size());
        assertEquals("apps", boxes.get(0).getName());
        assertEquals(1, boxes.get(0).getUnReadCount());
        // Setting sticky on box type 1 makes getBoxByType(1) report it stickied.
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().setBoxProps("sticky", 1, cb)));
        assertTrue(KIMCoreTest.<KIMCoreBox>get(cb -> KIMCore.instance().getBoxByType(1, cb)).isStickied());

        // Reading the box as a whole clears its chat's unread count.
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().setBoxProps("read", 1, cb)));
        assertEquals(0, KIMCoreTest.<KIMCoreChat>get(cb -> KIMCore.instance().getChat(String.valueOf(chatId), cb)).getUnReadCount());
        // No box of type 2 exists, so that lookup fails with BoxNotFound.
        assertEquals("BoxNotFound", KIMCoreTest.<KIMCoreBox>error(cb -> KIMCore.instance().getBoxByType(2, cb)));
    }

    @Test
    public void aStickiedChatComesBackStickiedAndAnUnknownOneIsRefused() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().setChatProps(String.valueOf(chatId), "sticky", cb)));
        // The stickied chat comes back stickied from the cloud list.
        KIMCoreChats cloud = get(cb -> KIMCore.instance().getChatListFromCloud(10, 0, true, cb));
        assertTrue(cloud.getChats().get(0).isStickied());
        // The unknown chat 999 answers false through onSuccess rather than an ErrorCode.
        assertEquals(false, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().setChatProps("999", "sticky", cb)));
    }

    @Test
    public void metaInfoCountsTheMembers() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        KIMCoreChatMeta meta = get(cb -> KIMCore.instance().getChatMetaInfo(String.valueOf(chatId), cb));
        assertEquals("room", meta.getName());
        // Type 2 and member count 2 match the createChat call in setUp.
        assertEquals(2, meta.getChatType());
        assertEquals(2, meta.getMemberCount());
    }

    @Test
    public void noticesFindTheMentionsNewestFirst() throws Exception {
        // The extra JSON marks mentions: the first message mentions 1001 and the second mentions
        // all.
        String toMe = state.post(chatId, "1002", "look", "{\"at\":[\"1001\"]}").get("id").getAsString();
        com.google.gson.JsonObject toAll = state.post(chatId, "1002", "everyone", "{\"at\":[\"all\"]}");
        connect(new CopyOnWriteArrayList<>());

        // From 0 the newest notice comes first, the mention of all with target 2; from its ctime
        // comes the older mention of this user with target 1.
        KIMCoreChatNotices newest = get(cb -> KIMCore.instance().findChatNotices(String.valueOf(chatId), 0, 10, true, null, cb));
        assertEquals(toAll.get("id").getAsString(), newest.getNotices().get(0).getMsgId());
        assertEquals(2, newest.getNotices().get(0).getNoticeTarget());
        KIMCoreChatNotices older = get(cb -> KIMCore.instance().findChatNotices(String.valueOf(chatId),
                toAll.get("ctime").getAsLong(), 10, true, null, cb));
        assertEquals(toMe, older.getNotices().get(0).getMsgId());
        assertEquals(1, older.getNotices().get(0).getNoticeTarget());
    }

    @Test
    public void recentContactsArePagedNewestFirst() throws Exception {
        // Two unnamed type 1 chats pairing 1001 with another user; the later post goes to the chat
        // with 1002.
        long withThird = state.createChat("", 1, "1001", "1003");
        long withSecond = state.createChat("", 1, "1001", "1002");
        state.post(withThird, "1003", "earlier");
        state.post(withSecond, "1002", "later");
        connect(new CopyOnWriteArrayList<>());

        // Page size 1 from 0 gives the most recent contact 1002 with a next timestamp; from that
        // timestamp comes 1003, and a next timestamp of 0 ends the list.
        KIMCoreContacts first = get(cb -> KIMCore.instance().getRecentContacts(1, 0, true, cb));
        assertEquals(java.util.Collections.singletonList("1002"), first.getUserIds());
        KIMCoreContacts rest = get(cb -> KIMCore.instance().getRecentContacts(1, first.getNextTimestamp(), true, cb));
        assertEquals(java.util.Collections.singletonList("1003"), rest.getUserIds());
        assertEquals(0, rest.getNextTimestamp());
    }

    @Test
    public void membersArePagedToTheEndAndTheDisabledListed() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        // 1002 is disabled after connect.
        state.disableMember(chatId, "1002");

        // Starting at 1 the first member returned is 1002, and starting at 2 nothing is left.
        List<KIMCoreChatMember> second = get(cb -> KIMCore.instance().getChatMember(String.valueOf(chatId), 1, 10, cb));
        assertEquals("1002", second.get(0).getUserId());
        assertTrue(KIMCoreTest.<List<KIMCoreChatMember>>get(cb ->
                KIMCore.instance().getChatMember(String.valueOf(chatId), 2, 10, cb)).isEmpty());
        List<KIMCoreChatMember> disabled = get(cb -> KIMCore.instance().getChatDisableMember(String.valueOf(chatId), 0, 10, cb));
        // The disabled list holds 1002 alone, with state 1.
        assertEquals(1, disabled.size());
        assertEquals(1, disabled.get(0).getState());
        KIMCoreChatMember me = get(cb -> KIMCore.instance().getRoleInChat(String.valueOf(chatId), "1001", cb));
        // This client keeps role 3 when asked for by user id.
        assertEquals(3L, me.getRole());
    }

    @Test
    public void pushSettingsOfTheUserAndOfThisDeviceAreKept() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        // One user-level and one device-level setting, each read back in its own list with the
        // same key and value.
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().updatePushSetting(
                new KIMCorePushSetting.KIMCoreUserLevelSetting("new_message", 0), cb)));
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().updatePushSetting(
                new KIMCorePushSetting.KIMCoreUserDeviceLevelSetting("sound", 1), cb)));

        KIMCorePushSetting setting = get(cb -> KIMCore.instance().getPushSetting(cb));
        assertEquals("new_message", setting.getUserLevel().get(0).getCfgKey());
        assertEquals(0, setting.getUserLevel().get(0).getOperateStatusValue());
        assertEquals("sound", setting.getDeviceLevel().get(0).getCfgKey());
        assertEquals(1, setting.getDeviceLevel().get(0).getOperateStatusValue());
    }

    @Test
    public void aCardActionIsKeptOnItsMessageAndAnUnknownMessageIsAnError() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        // A plain text message serves as the card whose action is stored.
        KIMCoreMessage card = sendText("vote?");
        java.util.Map<String, String> vote = java.util.Collections.singletonMap("vote", "yes");

        // The action map is stored under card_action in the message ext, as read back from the
        // cloud history.
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().updateCardMessageAction(String.valueOf(chatId), card.getMsgId(), vote, cb)));
        List<KIMCoreMessage> cloud = get(cb -> KIMCore.instance().getHistoryMessagesFromCloud(String.valueOf(chatId), 0, 10, cb));
        assertEquals("yes", com.google.gson.JsonParser.parseString(cloud.get(0).getExt()).getAsJsonObject()
                .getAsJsonObject("card_action").get("vote").getAsString());
        // 424242 is no message in the chat, so the update fails with MsgNotFound.
        assertEquals("MsgNotFound", KIMCoreTest.<Boolean>error(cb ->
                KIMCore.instance().updateCardMessageAction(String.valueOf(chatId), "424242", vote, cb)));
    }

    @Test
    public void withoutPartUploadALargeImageGoesUpWhole() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        KIMCoreGlobalConfig config = KIMCore.instance().getGlobalConfig();
        config.setSupportPartUpload(false);
        // Part upload is switched back on in finally, even when the send or an assertion fails.
        try {
            byte[] bytes = new byte[6 * 1024 * 1024];
            new java.util.Random(3).nextBytes(bytes);
            java.io.File file = file("whole.png", bytes);
            CompletableFuture<Object> sent = new CompletableFuture<>();
            KIMCore.instance().sendMedia(new KIMCoreMessage(String.valueOf(chatId),
                    com.velberia.kim.core.api.content.KIMCoreImageMessage.create(file.getPath(), 4, 3), null),
                    file, mediaCallback(sent, new CopyOnWriteArrayList<>()));
            KIMCoreMessage done = (KIMCoreMessage) await(sent);
            String key = ((com.velberia.kim.core.api.content.KIMCoreImageMessage) done.getContent()).getStoreKey();
            // With part upload off, State counts one piece for the key.
            assertEquals(1, state.pieces(key));
            assertTrue(java.util.Arrays.equals(bytes, state.stored(key)));
        } finally {
            config.setSupportPartUpload(true);
        }
    }

    @Test
    public void theEventStreamApiPagesThisUsersEventsAndRefusesAChatItIsNotIn() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        // Two renames after connect give this user two events, so the max offset is 2.
        state.renameChat(chatId, "1001", "one");
        state.renameChat(chatId, "1001", "two");
        CompletableFuture<Object> max = new CompletableFuture<>();
        KIMCoreXZApi.Companion.instance().getEventMaxOffset(null, new com.velberia.kim.core.api.callback.ext.KIMEventStreamMaxOffsetCallback() {
            @Override
            public void onSuccess(long offset) {
                max.complete(offset);
            }

            @Override
            public void onError(ErrorCode errorCode) {
                max.complete(errorCode);
            }
        });
        assertEquals(2L, await(max));

        // Fetching after offset 1 returns only the event at offset 2, so the offset given is not
        // included.
        com.velberia.kim.proto.event.v3.EventTypeOuterClass.QueryEventsReply after = (com.velberia.kim.proto.event.v3.EventTypeOuterClass.QueryEventsReply)
                await(fetchEvents(null, 1));
        assertEquals(1, after.getEventsCount());
        assertEquals(2L, after.getEvents(0).getOffset());
        // The new chat between 1002 and 1003 does not include this client, so asking for its
        // events fails with NOT_FOUND.
        long closed = state.createChat("closed", 2, "1002", "1003");
        assertEquals("NOT_FOUND", ((ErrorCode) await(fetchEvents(String.valueOf(closed), 0))).code);
    }

    /**
     * Fetches at most 10 events after the offset; a null chat asks for this user's own events, as
     * the test uses it.
     */
    private static CompletableFuture<Object> fetchEvents(String chat, long offset) {
        CompletableFuture<Object> future = new CompletableFuture<>();
        KIMCoreXZApi.Companion.instance().fetchEvent(chat, offset, 10,
                new com.velberia.kim.core.api.callback.ext.KIMEventStreamCallback<com.velberia.kim.proto.event.v3.EventTypeOuterClass.QueryEventsReply>() {
                    @Override
                    public void onSuccess(com.velberia.kim.proto.event.v3.EventTypeOuterClass.QueryEventsReply result) {
                        future.complete(result);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        future.complete(errorCode);
                    }
                });
        return future;
    }

    @Test
    public void aFailedMessageIsCanceledAndASentOneDeletedHereOnly() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        CompletableFuture<Object> lost = new CompletableFuture<>();
        KIMCore.instance().sendMessage(KIMCoreMessageFactory.createText("lost",
                new KIMCoreMessageFactory.MessageParamBuilder("999")), sendCallback(lost));
        // The lost send's result is only waited for, not checked; it leaves a failed message under
        // chat 999.
        await(lost);
        List<KIMCoreMessage> failed = get(cb -> KIMCore.instance().getHistoryMessagesFromLocal("999", Long.MAX_VALUE, 10, cb));
        KIMCoreMessage sent = sendText("kept on the server");

        CompletableFuture<Object> canceled = new CompletableFuture<>();
        // Canceling the failed message removes it from local storage; canceling an already sent
        // one is refused with MsgAlreadySent.
        KIMCore.instance().cancelSendMediaMessage(failed.get(0).getLocalId(), operation(canceled));
        assertEquals("ok", await(canceled));
        assertTrue(KIMCoreTest.<List<KIMCoreMessage>>get(cb ->
                KIMCore.instance().getHistoryMessagesFromLocal("999", Long.MAX_VALUE, 10, cb)).isEmpty());
        CompletableFuture<Object> refused = new CompletableFuture<>();
        KIMCore.instance().cancelSendMediaMessage(sent.getLocalId(), operation(refused));
        assertEquals("MsgAlreadySent", ((ErrorCode) await(refused)).code);

        // deleteLocalMsg removes the sent message only here: local() no longer finds it while the
        // server still holds its text.
        assertEquals(true, KIMCoreTest.<Boolean>get(cb -> KIMCore.instance().deleteLocalMsg(sent.getLocalId(), cb)));
        assertEquals(null, local(sent.getMsgId()));
        assertEquals(java.util.Collections.singletonList("1001: kept on the server"), state.texts(chatId));
    }

    /**
     * Completes with ok on success and with the ErrorCode otherwise.
     */
    private static com.velberia.kim.core.api.callback.IOperationCallback operation(CompletableFuture<Object> future) {
        return new com.velberia.kim.core.api.callback.IOperationCallback() {
            @Override
            public void onSuccess() {
                future.complete("ok");
            }

            @Override
            public void onError(ErrorCode errorCode) {
                future.complete(errorCode);
            }
        };
    }

    @Test
    public void aPushTokenTheDeviceGetsIsRegisteredForTheSignedInUser() throws Exception {
        connect(new CopyOnWriteArrayList<>());
        com.norvavio.woa.sdk.push.PushToken token = new com.norvavio.woa.sdk.push.PushToken();
        token.type = "vendor";
        token.token = "tok-1";
        // Broadcasts a push token in the form the push receiver gets it, addressed to this app's
        // package.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("com.norvavio.woa.sdk.push.RECEIVE_MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("PUSH_TOKEN_KEY", token));
        // Idling the main looper delivers the broadcast; the registration reaches State later, so
        // it is polled for up to 60 s.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && state.pushTokens("1001").isEmpty(); ) {
            Thread.sleep(100);
        }
        // State keeps each user's tokens as type and token joined by a colon.
        assertEquals(java.util.Collections.singletonList("vendor:tok-1"), state.pushTokens("1001"));
    }
}
