// Stand-in for the support-v4 Fragment (not served): Glide 3.7.0 refers to it to compile and run.
package android.support.v4.app;

public class Fragment {
}
