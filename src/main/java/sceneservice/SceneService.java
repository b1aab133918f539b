package sceneservice;

import android.os.IInterface;

/** Samsung's scene SDK service (ISceneSdkService). */
public interface SceneService extends IInterface {
}
