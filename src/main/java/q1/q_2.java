/*
 * One child period of a merging period: d() may prepare it, I holds its track groups.
 */
package q1;

public abstract class q_2 implements app.net.http.q1_2 {
    public app.net.http.x1_2 I;

    public abstract void d();
}
