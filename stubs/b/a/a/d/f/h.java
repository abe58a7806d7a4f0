// Stand-in for the push library's task type, under its shrunk names: b() adds a completion
// listener, n() says whether the task succeeded, j() gives its result. The stand-in's tasks are
// made with their result already there, so a listener is called as it is added.
package b.a.a.d.f;

public class h<T> {
	private final T result;

	public h(T result) {
		this.result = result;
	}

	public h<T> b(c_2<T> listener) {
		listener.onComplete(this);
		return this;
	}

	/**
	 * A null result counts as failure here, but a real task can succeed with a null result.
	 */
	public boolean n() { return result != null; }

	public T j() { return result; }
}
