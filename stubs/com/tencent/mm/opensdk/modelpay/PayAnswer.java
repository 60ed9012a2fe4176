// Stand-in for the WeChat open SDK: test-only switch of the stand-in's payment answer (no WeChat class of this name).
package com.tencent.mm.opensdk.modelpay;

/**
 * Payments are answered unpaid (errCode -2). Only tests set paidForTest = true: the next PayReq
 * sent is then answered paid (errCode 0), and the flag falls back to false. App code never sets it.
 */
public final class PayAnswer {
    public static volatile boolean paidForTest;

    private PayAnswer() {
    }
}
