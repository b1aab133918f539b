/*
 * The continuation a suspending store call resumes.
 */
package pe;

public interface g_2 extends kotlin.coroutines.Continuation<Object> {
}
