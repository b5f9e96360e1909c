// Stand-in for Bookmap's add-on API (Bookmap is not available here): only what AMT ForeSight calls.
package velox.api.layer1.data;

public class InstrumentInfo {
}
