// Stand-in for Unity's player lifecycle interface (the host engine): the events the activity handles.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerQuitted();

    void onUnityPlayerUnloaded();
}
