// Stand-in for Bookmap's add-on API (Bookmap is not available here): only what AMT ForeSight calls.
package velox.api.layer1.simplified;

import velox.api.layer1.data.InstrumentInfo;

public interface CustomModuleAdapter {
    void initialize(String alias, InstrumentInfo info, Api api, InitialState initialState);

    void stop();
}
