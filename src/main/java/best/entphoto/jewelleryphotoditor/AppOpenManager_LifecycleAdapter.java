/*
 * Bridges process lifecycle events to AppOpenManager: only ON_START is forwarded, to onStart, and
 * ON_ANY dispatches are ignored.
 */
package best.entphoto.jewelleryphotoditor;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
   final AppOpenManager target;

   AppOpenManager_LifecycleAdapter(AppOpenManager target) {
     this.target = target;
   }

   @Override
   public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny,  MethodCallsLogger logger) {
     boolean hasLogger = logger != null;
     if (onAny) {
       return;
     }
     if (event == Lifecycle.Event.ON_START) {
       // When a logger is passed, onStart runs only if the logger approves this call by name.
       if (!hasLogger || logger.approveCall("onStart", 1)) {
         target.onStart();
       }
     }
   }
 }
