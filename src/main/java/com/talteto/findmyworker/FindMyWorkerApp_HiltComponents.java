/*
 * Declares the Dagger component tree for the app: a singleton root SingletonC with ServiceC and
 * ActivityRetainedC below it, ActivityC and ViewModelC below ActivityRetainedC, FragmentC and
 * ViewC below ActivityC, and ViewWithFragmentC below FragmentC. Each child is reached through a
 * small module that names it as a subcomponent and binds its Builder to the matching Hilt builder
 * interface. Hilt's component managers ask the parent for that interface and get this builder
 * back. The entry-point interfaces each component implements are how those managers and the
 * injectors reach into it.
 */
package com.talteto.findmyworker;

import com.talteto.findmyworker.di.AppModule;
import com.talteto.findmyworker.service.FindMyWorkerMessagingService_GeneratedInjector;
import com.talteto.findmyworker.ui.notifications.NotificationsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Serves only as a holder for the nested component and module types.
 */
public final class FindMyWorkerApp_HiltComponents {
    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private FindMyWorkerApp_HiltComponents() {
    }

    /**
     * Installed by FragmentC, so only a fragment's component can create ViewWithFragmentC
     * children.
     */
    @dagger.Module(subcomponents = ViewWithFragmentC.class)
    interface ViewWithFragmentCBuilderModule {
        /**
         * Inside FragmentC, a request for ViewWithFragmentComponentBuilder resolves to
         * ViewWithFragmentC.Builder.
         */
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    /**
     * Leaf component for views tied to a fragment; it installs no modules, so it sees only
     * bindings inherited from FragmentC and its ancestors.
     */
    @Subcomponent
    public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    /**
     * Installed by ActivityC, so fragment components are always children of an activity component.
     */
    @dagger.Module(subcomponents = FragmentC.class)
    interface FragmentCBuilderModule {
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    /**
     * Implements ViewWithFragmentComponentBuilderEntryPoint so a view's component manager can pull
     * the ViewWithFragmentC builder out of a fragment's component, and FragmentEntryPoint for the
     * fragment's default view model factory.
     */
    @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
    public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }

    /**
     * Installed by ActivityC, so ViewC hangs off the activity rather than off a fragment.
     */
    @dagger.Module(subcomponents = ViewC.class)
    interface ViewCBuilderModule {
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    /**
     * Leaf component for views; it has no modules of its own and relies on ActivityC's bindings.
     */
    @Subcomponent
    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Installed by ActivityRetainedC, making each ViewModelC a child of the retained component
     * that can use its bindings, such as those from HiltWrapper_SavedStateHandleModule.
     */
    @dagger.Module(subcomponents = ViewModelC.class)
    interface ViewModelCBuilderModule {
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    /**
     * The three BindsModules put MainViewModel, MarketplaceViewModel and NotificationsViewModel
     * into the view model map only here, so their instances are built inside a ViewModelC;
     * ViewModelFactoriesEntryPoint is how the factory reads that map.
     */
    @Subcomponent(modules = {HiltWrapper_HiltViewModelFactory_ViewModelModule.class, MainViewModel_HiltModules.BindsModule.class, MarketplaceViewModel_HiltModules.BindsModule.class, NotificationsViewModel_HiltModules.BindsModule.class})
    public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    @dagger.Module(subcomponents = ActivityC.class)
    interface ActivityCBuilderModule {
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    /**
     * Injects MainActivity through MainActivity_GeneratedInjector, hands out FragmentC and ViewC
     * builders through the two builder entry points, and supplies the activity's default view
     * model factories.
     */
    @Subcomponent(modules = {FragmentCBuilderModule.class, ViewCBuilderModule.class, HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class})
    public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    /**
     * Installed by SingletonC, so ActivityRetainedC is created from the application-wide
     * component.
     */
    @dagger.Module(subcomponents = ActivityRetainedC.class)
    interface ActivityRetainedCBuilderModule {
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    /**
     * Bindings scoped here live as long as the retained component, not one activity instance. The
     * KeyModules put each view model class into the key set at this level, letting the factory
     * tell which classes it handles without building a ViewModelC;
     * ActivityComponentBuilderEntryPoint is where ActivityC builders come from.
     */
    @ActivityRetainedScoped
    @Subcomponent(modules = {ActivityCBuilderModule.class, ViewModelCBuilderModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_SavedStateHandleModule.class, MainViewModel_HiltModules.KeyModule.class, MarketplaceViewModel_HiltModules.KeyModule.class, NotificationsViewModel_HiltModules.KeyModule.class})
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    /**
     * Installed by SingletonC, so service components come straight from the root.
     */
    @dagger.Module(subcomponents = ServiceC.class)
    interface ServiceCBuilderModule {
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }

    /**
     * Implementing FindMyWorkerMessagingService_GeneratedInjector lets this component inject that
     * service; it installs no modules of its own.
     */
    @Subcomponent
    public abstract static class ServiceC implements FindMyWorkerMessagingService_GeneratedInjector, ServiceComponent, GeneratedComponent {
        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }

    /**
     * Root component with Singleton scope: AppModule and ApplicationContextModule provide app-wide
     * bindings, and the two builder modules add ActivityRetainedC and ServiceC as children.
     * Through FindMyWorkerApp_GeneratedInjector it injects the FindMyWorkerApp instance.
     */
    @Component(modules = {AppModule.class, ApplicationContextModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class})
    @Singleton
    public abstract static class SingletonC implements FindMyWorkerApp_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
    }
}
