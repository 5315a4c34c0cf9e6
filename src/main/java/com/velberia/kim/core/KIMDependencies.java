package com.velberia.kim.core;

import android.app.Application;
import android.content.Context;

import com.velberia.kim.core.repository.ChatRepository;
import com.velberia.kim.core.repository.MsgRepository;
import com.velberia.kim.core.service.MsgConverter;
import com.velberia.kim.core.service.sync.SyncService;
import com.velberia.kim.core.service.ws.event.KIMEventStreamManager;
import com.norvavio.woa.lib.jobmanager.JobManager;

/**
 * Holds what the IM core's parts share: the application, the repositories and job manager the
 * provider makes, the sync service and the raw-message converter. initialize runs once per
 * process; later calls keep the first provider.
 */
public final class KIMDependencies {

    /** Makes the database-backed parts; ApplicationDependencies is the app's one. */
    public interface DependencyProvider {
        void resetDatabase();

        JobManager createJobManager();

        ChatRepository getChatRepository();

        MsgRepository getMsgRepository();
    }

    private static volatile Application application;
    private static volatile DependencyProvider provider;
    private static volatile JobManager jobManager;
    private static final SyncService syncService = new SyncService();
    private static final MsgConverter wsService = new MsgConverter();

    private KIMDependencies() {
    }

    public static synchronized void initialize(Application app, DependencyProvider dependencyProvider) {
        if (provider != null) {
            return;
        }
        application = app;
        provider = dependencyProvider;
        KIMEventStreamManager.Companion.getInstance().registerDefaultProcessors();
    }

    private static DependencyProvider provider() {
        if (provider == null) {
            throw new IllegalStateException("KIMDependencies not initialised");
        }
        return provider;
    }

    public static Context getContext() {
        return application;
    }

    public static ChatRepository getChatRepository() {
        return provider().getChatRepository();
    }

    public static MsgRepository getMsgRepository() {
        return provider().getMsgRepository();
    }

    public static JobManager getJobLoop() {
        if (jobManager == null) {
            synchronized (KIMDependencies.class) {
                if (jobManager == null) {
                    jobManager = provider().createJobManager();
                }
            }
        }
        return jobManager;
    }

    public static KIMEventStreamManager getEventStreamManager() {
        return KIMEventStreamManager.Companion.getInstance();
    }

    public static SyncService getSyncService() {
        return syncService;
    }

    public static MsgConverter getWsService() {
        return wsService;
    }

    /** A different user signed in: the last user's rows go, and the event offsets known for them. */
    public static void resetLoginState() {
        provider().resetDatabase();
        getEventStreamManager().getOffsets().clear();
    }
}
