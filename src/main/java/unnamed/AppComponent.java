/*
 * Builds and holds the app's object graph for the application process. HttpFetcher, AppDatabase,
 * AppDataStore, AppXmlParser, DownloadCreator and AppRepository are created lazily, at most once
 * each, and AppRepository is assembled from the others plus the application Context. Injection
 * targets take their dependencies from these cached objects: MarketApplication gets a worker
 * factory and PackagesReceiver gets the repository. Nested components form a chain: retained
 * component, then activity component, then view-model component. In that chain
 * PrepareDataViewModel is built from the same app-wide repository and data store. A component can
 * only be obtained through the builder, which requires an ApplicationContextModule.
 */
package unnamed;

import android.app.Activity;

import androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sellevia.promarket.AppDetailsActivity;
import com.sellevia.promarket.MarketActivity;
import com.sellevia.promarket.MarketApplication;
import com.sellevia.promarket.data.local.db.AppDatabase;
import com.sellevia.promarket.viewmodel.PrepareDataViewModel;
import com.sellevia.upgrade.receiver.PackagesReceiver;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Application-wide dependency graph.
 */
public final class AppComponent extends AppGraph {

    /**
     * Used only to create the database and to obtain the DAO from it.
     */
    private final DatabaseModule module;
    /**
     * Source of the Context and Application handed to every binding that needs one, including the
     * nested components.
     */
    private final ApplicationContextModule appContext;
    /**
     * Each of these six fields starts as its own MemoizedSentinel and is replaced once by the real
     * object. Because the sentinels are distinct objects, each getter locks only its own sentinel.
     * Building one singleton therefore does not block the others, and the repository can safely
     * take the other locks while holding its own.
     */
    private volatile Object httpFetcher = new MemoizedSentinel();
    private volatile Object appDatabase = new MemoizedSentinel();
    private volatile Object appDataStore = new MemoizedSentinel();
    private volatile Object appXmlParser = new MemoizedSentinel();
    private volatile Object downloadCreator = new MemoizedSentinel();
    private volatile Object appRepository = new MemoizedSentinel();

    /**
     * Private so that AppComponentBuilder is the only way to create one, which guarantees both
     * modules are present.
     */
    private AppComponent(ApplicationContextModule context, DatabaseModule module) {
        this.module = module;
        this.appContext = context;
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Lets the view-model component reach the memoized repository, so view models share the
     * instance held by this component rather than building their own.
     */
    private static AppRepository repositoryOf(AppComponent component) {
        return component.getAppRepository();
    }

    private static AppDataStore appDataStoreOf(AppComponent component) {
        return component.getAppDataStore();
    }

    /**
     * Fills the application's fields; the work is done by injectApplication.
     */
    @Override
    public void injectMarketApplication(MarketApplication injectedInstance) {
        injectApplication(injectedInstance);
    }
    @Override
    public void injectPackagesReceiver(PackagesReceiver injectedInstance) {
        injectReceiver(injectedInstance);
    }

    /**
     * Returns a new builder on each call, and each retained component it builds keeps its own
     * lifecycle object.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedBuilder();
    }

    /**
     * Uses double-checked locking: a first unlocked read, then a re-read under the lock before
     * constructing. Each dependency comes from its own memoized getter, so the repository shares
     * the database, fetcher, data store, parser and download creator with every other consumer of
     * this component.
     */
    private AppRepository getAppRepository() {
        Object instance = this.appRepository;
        if(instance instanceof MemoizedSentinel) {
            synchronized(instance) {
                // Another thread may have finished construction while this one waited for the
                // lock; re-reading prevents a second instance from being built.
                instance = this.appRepository;
                if(instance instanceof MemoizedSentinel) {
                    instance = new AppRepository(
                            this.getAppDao(),
                            this.getHttpFetcher(),
                            ApplicationContextModule_ProvideContextFactory.provideContext(this.appContext),
                            this.getAppDataStore(),
                            this.getAppXmlParser(),
                            this.getDownloadCreator());
                    // Dagger's check throws if the field was already set to a different object
                    // during construction, which happens only if creating the repository led back
                    // to this getter.
                    DoubleCheck.reentrantCheck(this.appRepository, instance);
                    // The volatile write publishes the fully built object, so later unlocked reads
                    // at the top never see a half-built repository.
                    this.appRepository = instance;
                }
            }
        }
        return (AppRepository)instance;
    }


    /**
     * Same once-only pattern as getAppRepository, using a no-argument constructor.
     */
    private DownloadCreator getDownloadCreator() {
        Object instance = this.downloadCreator;
        if(instance instanceof MemoizedSentinel) {
            synchronized(instance) {
                instance = this.downloadCreator;
                if(instance instanceof MemoizedSentinel) {
                    instance = new DownloadCreator();
                    DoubleCheck.reentrantCheck(this.downloadCreator, instance);
                    this.downloadCreator = instance;
                }
            }
        }
        return (DownloadCreator)instance;
    }
    /**
     * Not cached here. Each call hands the single cached database to the module-backed factory to
     * obtain a DAO.
     */
    private AppDao getAppDao() {
        return DatabaseModuleAppDaoFactory.getAppDao(this.module, this.getAppDatabase());
    }

    /**
     * Same once-only pattern; the first caller pays the construction cost.
     */
    private HttpFetcher getHttpFetcher() {
        Object instance = this.httpFetcher;
        if(instance instanceof MemoizedSentinel) {
            synchronized(instance) {
                instance = this.httpFetcher;
                if(instance instanceof MemoizedSentinel) {
                    instance = new HttpFetcher();
                    DoubleCheck.reentrantCheck(this.httpFetcher, instance);
                    this.httpFetcher = instance;
                }
            }
        }
        return (HttpFetcher)instance;
    }

    /**
     * The database is opened through the module with the application Context, so the Room builder
     * runs at most once per component.
     */
    private AppDatabase getAppDatabase() {
        Object instance = this.appDatabase;
        if(instance instanceof MemoizedSentinel) {
            synchronized(instance) {
                instance = this.appDatabase;
                if(instance instanceof MemoizedSentinel) {
                    instance = DatabaseModuleDatabaseFactory.createDatabase(this.module, ApplicationContextModule_ProvideContextFactory.provideContext(this.appContext));
                    DoubleCheck.reentrantCheck(this.appDatabase, instance);
                    this.appDatabase = instance;
                }
            }
        }
        return (AppDatabase)instance;
    }
    /**
     * Same once-only pattern; the view model and the repository receive this same instance.
     */
    private AppDataStore getAppDataStore() {
        Object instance = this.appDataStore;
        if(instance instanceof MemoizedSentinel){
            synchronized (instance) {
                instance = this.appDataStore;
                if(instance instanceof MemoizedSentinel) {
                    instance = new AppDataStore();
                    DoubleCheck.reentrantCheck(this.appDataStore, instance);
                    this.appDataStore = instance;
                }
            }
        }
        return (AppDataStore)instance;
    }

    /**
     * A new factory is built on each call from an empty map, so it carries no Hilt worker
     * bindings.
     */
    private HiltWorkerFactory getHiltWorkerFactory() {
        return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(Collections.emptyMap());
    }

    private MarketApplication injectApplication(MarketApplication instance) {
        MarketApplicationInjector.injectFactory(instance, this.getHiltWorkerFactory());
        return instance;
    }

    /**
     * Hands the receiver the shared repository, building it and its dependencies first if this is
     * the first request.
     */
    private PackagesReceiver injectReceiver(PackagesReceiver instance) {
        PackagesReceiverInjector.injectRepository(instance, this.getAppRepository());
        return instance;
    }

    /**
     * Same once-only pattern as the other getters.
     */
    private AppXmlParser getAppXmlParser() {
        Object instance = this.appXmlParser;
        if(instance instanceof MemoizedSentinel ) {
            synchronized(instance) {
                instance = this.appXmlParser;
                if(instance instanceof MemoizedSentinel) {
                    instance = new AppXmlParser();
                    DoubleCheck.reentrantCheck(this.appXmlParser, instance);
                    this.appXmlParser = instance;
                }
            }
        }
        return (AppXmlParser)instance;
    }
    /**
     * Collects the modules before the component is created. There is no setter for DatabaseModule,
     * so build always supplies a default instance.
     */
    public static final class AppComponentBuilder {

        private ApplicationContextModule appContext;
        private DatabaseModule module;

        private AppComponentBuilder() {
        }

        /**
         * Rejects null straight away with a NullPointerException rather than failing later at
         * build time.
         */
        public AppComponentBuilder setAppContext(ApplicationContextModule context) {
            Preconditions.checkNotNull(context);
            appContext = context;
            return this;
        }

        /**
         * Throws IllegalStateException if setAppContext was never called, because every
         * Context-based binding depends on that module.
         */
        public AppGraph build() {
            Preconditions.checkBuilderRequirement(appContext, ApplicationContextModule.class);
            if(module == null){
                module = new DatabaseModule();
            }
            return new AppComponent(appContext, module);
        }
    }

    /**
     * Inner class, so every retained component it creates shares this AppComponent's singletons.
     */
    private final class ActivityRetainedBuilder implements ActivityRetainedComponentBuilder {
        private ActivityRetainedBuilder(){}

        @Override
        public ActivityRetainedComponent build() {
            return new ActivityRetainedImpl();
        }
    }

    /**
     * One per retained activity scope. Its lifecycle is created once per instance, not once per
     * app.
     */
    private final class ActivityRetainedImpl extends ActivityRetainedComponent {
        private volatile Object lifecycle = new MemoizedSentinel();
        ActivityRetainedImpl() {

        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityBuilder();
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) getRetainedLifecycle();
        }

        /**
         * Same sentinel and double-check pattern as the app-level getters, applied to the retained
         * lifecycle object.
         */
        private Object getRetainedLifecycle() {
            Object instance = this.lifecycle;
            if(instance instanceof MemoizedSentinel) {
                synchronized(instance) {
                    instance = this.lifecycle;
                    if(instance instanceof MemoizedSentinel) {
                        instance = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
                        DoubleCheck.reentrantCheck(this.lifecycle, instance);
                        this.lifecycle = instance;
                    }
                }
            }
            return instance;
        }

        /**
         * Serves PrepareDataViewModel, the only view model this graph provides.
         */
        private final class ViewModelImpl extends ViewModelComponent {
            private volatile Provider<PrepareDataViewModel> provider;

            ViewModelImpl(SavedStateHandle holder) {
            }

            @Override
            public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
                // Keyed by the fully qualified class name as a string, which is how Hilt matches a
                // requested view model to its provider.
                return Collections.singletonMap("com.sellevia.promarket.viewmodel.PrepareDataViewModel", (Provider) this.getProvider());
            }

            /**
             * Creates a new HandleModule on every call from the application Context, so each view
             * model gets its own.
             */
            private HandleModule getHandleModule() {
                return new HandleModule(ApplicationContextModule_ProvideContextFactory.provideContext(appContext));
            }


            /**
             * Combines app-wide singletons, which are shared, with a per-call HandleModule.
             */
            private PrepareDataViewModel createViewModel() {
                return PrepareDataViewModelFactory.newInstance(
                        AppComponent.repositoryOf(AppComponent.this),
                        ApplicationContextModule_ProvideContextFactory.provideContext(appContext),
                        AppComponent.appDataStoreOf(AppComponent.this),
                        getHandleModule()
                );
            }

            /**
             * Caching the provider only avoids re-allocating it; each get() on the provider still
             * builds a new view model.
             */
            private Provider<PrepareDataViewModel> getProvider() {
                Provider<PrepareDataViewModel> local = this.provider;
                if (local == null) {
                    local = new SwitchingProvider<>(0);
                    this.provider = local;
                }
                return local;
            }

            /**
             * The id selects which binding to build. Only id 0, PrepareDataViewModel, exists.
             */
            private final class SwitchingProvider<T extends ViewModel> implements Provider<T> {
                private final int id;
                SwitchingProvider(int id) {
                    this.id = id;
                }

                @Override
                public T get() {
                    // Any id other than 0 throws AssertionError instead of returning the wrong
                    // type.
                    if (this.id != 0) {
                        throw new AssertionError(this.id);
                    }

                    return (T) ViewModelImpl.this.createViewModel();
                }
            }
        }

        /**
         * savedStateHandle must be called before build.
         */
        private final class ViewModelBuilder implements ViewModelComponentBuilder {
            private SavedStateHandle holder;
            ViewModelBuilder() {

            }

            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle holder) {
                Preconditions.checkNotNull(holder);
                this.holder = holder;
                return this;
            }

            @Override
            public ViewModelComponent build() {
                // Throws IllegalStateException when no SavedStateHandle was supplied.
                Preconditions.checkBuilderRequirement(this.holder, SavedStateHandle.class);
                return new ViewModelImpl(this.holder);
            }
        }

        /**
         * Holds the activity only to build the activity-level ViewModelProvider factory.
         */
        private final class ActivityImpl extends ActivityComponent {
            private final Activity activity;

            private ActivityImpl(Activity activity) {
                this.activity = activity;
            }

            @Override
            public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
                // Hilt uses this to decide which view models it creates. The keys are from
                // getViewModelKeys, a fresh ViewModelBuilder creates one view-model component per
                // request, and the activity factory set comes from getFactoryBindings.
                return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                        ApplicationContextModule_ProvideApplicationFactory.provideApplication(appContext),
                        getViewModelKeys(),
                        new ViewModelBuilder(),
                        getFactoryBindings(),
                        Collections.emptySet());

            }

            private Set<ViewModelProvider.Factory> getFactoryBindings() {
                return Collections.singleton(this.createFactoryBinding());
            }

            /**
             * Built from an empty map, so this default factory has no assisted view-model bindings
             * of its own.
             */
            private ViewModelProvider.Factory createFactoryBinding() {
                return ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory.provideFactory(this.activity, ApplicationContextModule_ProvideApplicationFactory.provideApplication(appContext), Collections.emptyMap());
            }

            @Override
            public void injectMarketActivity(MarketActivity activity) {

            }

            @Override
            public void injectAppDetailsActivity(AppDetailsActivity activity) {

            }

            /**
             * A single key, which must match the map key in getHiltViewModelMap for the view model
             * to be found.
             */
            Set<String> getViewModelKeys() {
                return Collections.singleton(PrepareDataViewModel_HiltModules_KeyModule_ProvideFactory.provide());
            }
        }

        private final class ActivityBuilder implements ActivityComponentBuilder {
            private Activity activity;
            ActivityBuilder(){}

            @Override
            public ActivityComponentBuilder activity(Activity activity) {
                Preconditions.checkNotNull(activity);
                this.activity = activity;
                return this;
            }

            @Override
            public ActivityComponent build() {
                // Throws IllegalStateException if activity(...) was not called first.
                Preconditions.checkBuilderRequirement(activity, Activity.class);
                return new ActivityImpl(activity);
            }
        }
    }
}
