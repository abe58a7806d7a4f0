// Stand-in for the video player library's initialisation results, under its shrunk name.
package b.a.a.e.a;

public enum c_2 {
	SUCCESS,
	SERVICE_MISSING,
	INTERNAL_ERROR
}
