/*
 * Declares the Dagger component tree that Hilt uses for the app. SingletonC is the root, with
 * ActivityRetainedC and ServiceC below it. Activity and view-model components sit under the
 * retained component, fragment and view components sit under the activity component, and
 * view-with-fragment components sit under the fragment component. Each builder module names one
 * subcomponent and binds that subcomponent's Builder to Hilt's matching generic builder type. A
 * component becomes a child of whichever component lists its builder module, and the injector
 * interfaces a component implements decide which app classes it can fill.
 */
package com.peldatix.admin;

import com.peldatix.admin.core.notification.NotificationModule;
import com.peldatix.admin.core.notification.SupportCallService_GeneratedInjector;
import com.peldatix.admin.core.receiver.BootReceiver_GeneratedInjector;
import com.peldatix.admin.di.NetworkModule;
import com.peldatix.admin.di.StorageModule;
import com.peldatix.admin.presentation.accounting.AccountingViewModel_HiltModules;
import com.peldatix.admin.presentation.auth.AdminAuthViewModel_HiltModules;
import com.peldatix.admin.presentation.call.CallActivity_GeneratedInjector;
import com.peldatix.admin.presentation.dashboard.AdminDashboardViewModel_HiltModules;
import com.peldatix.admin.presentation.delivery.DeliveryManagementViewModel_HiltModules;
import com.peldatix.admin.presentation.live.LivestreamBroadcastViewModel_HiltModules;
import com.peldatix.admin.presentation.live.LivestreamMonitorViewModel_HiltModules;
import com.peldatix.admin.presentation.orders.OrderManagementViewModel_HiltModules;
import com.peldatix.admin.presentation.photosphere.PhotosphereScannerViewModel_HiltModules;
import com.peldatix.admin.presentation.products.ProductManagementViewModel_HiltModules;
import com.peldatix.admin.presentation.settings.SettingsViewModel_HiltModules;
import com.peldatix.admin.presentation.staff.StaffDirectoryViewModel_HiltModules;
import com.peldatix.admin.presentation.support.SupportInboxViewModel_HiltModules;
import com.peldatix.admin.presentation.support.SupportRoomsViewModel_HiltModules;
import com.peldatix.admin.presentation.telemetry.LiveVisitorsViewModel_HiltModules;
import com.peldatix.admin.presentation.vendor.VendorApplicationsViewModel_HiltModules;
import com.peldatix.admin.presentation.webconsole.WebConsoleViewModel_HiltModules;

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
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class AdminApp_HiltComponents {
  /**
   * The private constructor means this class is never instantiated; it only groups the nested
   * component and module types.
   */
  private AdminApp_HiltComponents() {
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Only ActivityRetainedC lists this module, so every activity component is created beneath a
   * retained component and can reach its bindings.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * ActivityRetainedC also lists this module, so view-model components are siblings of activity
   * components. A view model therefore cannot depend on activity-scoped objects.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Only the root lists this module, so service components see singleton bindings and their own,
   * but nothing activity-related.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * ActivityC lists this module; these views are attached straight to an activity, outside any
   * fragment.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * ActivityC lists this module, so fragment components inherit the bindings of their activity.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * FragmentC lists this module, so views created inside a fragment get the fragment's bindings as
   * well.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          NotificationModule.class,
          StorageModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements AdminApp_GeneratedInjector,
      BootReceiver_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Service-scoped child of the root with no modules of its own. It injects SupportCallService and
   * sees only singleton bindings plus its own scoped ones.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ServiceScoped
  public abstract static class ServiceC implements SupportCallService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Extending ServiceComponentBuilder lets the binding in ServiceCBuilderModule expose this
     * builder under Hilt's generic type.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of the root that lives across configuration changes. Each KeyModule registers its view
   * model's key with Hilt's view model factory, and the matching BindsModule in ViewModelC
   * supplies the view model itself. Both lists name the same sixteen view models, so a new view
   * model needs an entry in each. The lifecycle and SavedStateHandle modules supply
   * retained-lifecycle and saved-state support to the components below.
   */
  @Subcomponent(
      modules = {
          ViewModelCBuilderModule.class,
          ActivityCBuilderModule.class,
          AccountingViewModel_HiltModules.KeyModule.class,
          AdminAuthViewModel_HiltModules.KeyModule.class,
          AdminDashboardViewModel_HiltModules.KeyModule.class,
          DeliveryManagementViewModel_HiltModules.KeyModule.class,
          LiveVisitorsViewModel_HiltModules.KeyModule.class,
          LivestreamBroadcastViewModel_HiltModules.KeyModule.class,
          LivestreamMonitorViewModel_HiltModules.KeyModule.class,
          OrderManagementViewModel_HiltModules.KeyModule.class,
          PhotosphereScannerViewModel_HiltModules.KeyModule.class,
          ProductManagementViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StaffDirectoryViewModel_HiltModules.KeyModule.class,
          SupportInboxViewModel_HiltModules.KeyModule.class,
          SupportRoomsViewModel_HiltModules.KeyModule.class,
          VendorApplicationsViewModel_HiltModules.KeyModule.class,
          WebConsoleViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Parents obtain this builder through ActivityRetainedComponentBuilder, bound in
    // ActivityRetainedCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity-scoped child of the retained component. It injects MainActivity and CallActivity, and
   * its entry points let Hilt fetch the default view model factories and the builders for fragment
   * and view components.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      CallActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // ActivityCBuilderModule exposes this builder under ActivityComponentBuilder, and the
    // component manager reaches it through the retained component's entry point.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * One instance of this component exists per view model. HiltViewModelFactory reads the view
   * model bindings gathered from these BindsModules through ViewModelFactoriesEntryPoint, so a
   * view model missing from this list cannot be built by Hilt.
   */
  @Subcomponent(
      modules = {
          AccountingViewModel_HiltModules.BindsModule.class,
          AdminAuthViewModel_HiltModules.BindsModule.class,
          AdminDashboardViewModel_HiltModules.BindsModule.class,
          DeliveryManagementViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LiveVisitorsViewModel_HiltModules.BindsModule.class,
          LivestreamBroadcastViewModel_HiltModules.BindsModule.class,
          LivestreamMonitorViewModel_HiltModules.BindsModule.class,
          OrderManagementViewModel_HiltModules.BindsModule.class,
          PhotosphereScannerViewModel_HiltModules.BindsModule.class,
          ProductManagementViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StaffDirectoryViewModel_HiltModules.BindsModule.class,
          SupportInboxViewModel_HiltModules.BindsModule.class,
          SupportRoomsViewModel_HiltModules.BindsModule.class,
          VendorApplicationsViewModel_HiltModules.BindsModule.class,
          WebConsoleViewModel_HiltModules.BindsModule.class
      }
  )
  @dagger.hilt.android.scopes.ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Obtained as ViewModelComponentBuilder through ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * View-scoped child of ActivityC with no modules; it only sees its activity's bindings and those
   * above it.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Fragment-scoped child of ActivityC. Its entry points provide the fragment's default view model
   * factories and the builder for views nested inside the fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @dagger.hilt.android.scopes.FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * View-scoped child of FragmentC, used for views that live inside a fragment; it declares no
   * modules of its own.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
