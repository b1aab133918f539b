package sceneservice;

/** Samsung's newer scene SDK service (tsdk ISceneSdkService). */
public interface IpcService extends SceneService {
}
