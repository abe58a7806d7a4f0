// Stand-in for the push library's task completion listener, under its shrunk names.
package b.a.a.d.f;

public interface c_2<T> {
	void onComplete(h<T> task);
}
