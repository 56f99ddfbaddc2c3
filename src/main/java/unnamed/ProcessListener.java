/*
 * Callbacks for a running process's success, progress and error messages, added to TaskListener's.
 */
package unnamed;

public interface ProcessListener extends TaskListener{

    /**
     * 成功
     */
    void onSuccess(String message);

    /**
     * 进度
     */
    void onProgress(String message);

    /**
     * 失败
     */
    void onError(String message);
}
