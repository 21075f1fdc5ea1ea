// Stand-in for the carrier's SDK (CTCC one-key login), written from its callers in this project.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
