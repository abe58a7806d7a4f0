/*
 * Wraps a Play Billing BillingClient for one Activity and reports every result through
 * SprtPurchaseListener, since billing replies arrive asynchronously. Initialize builds the client
 * and connects. onBillingSetupFinished sets m_setup and feeds the owned in-app purchases through
 * onPurchasesUpdated, which caches them in m_purchases. CheckDetail, Purchase, Consume and
 * onResume then read that cache or query the service; whenever one of them needs the service while
 * m_setup is false, it calls startConnection instead and leaves the caller to retry. Initialize
 * must run first, since these calls use m_client and m_callbacks.
 */
package com.zaldarix.sprt;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

class SprtPurchase implements BillingClientStateListener, PurchasesUpdatedListener {
    //--------------------------------------------------------------
    //定数宣言
    //--------------------------------------------------------------
    private static String TAG = "SprtPurchase";

    //--------------------------------------------------------------
    //メンバ変数
    //--------------------------------------------------------------
    private Activity m_parent;
    private BillingClient m_client;
    /**
     * True only between an OK setup and the next disconnect.
     */
    private boolean m_setup = false;
    /**
     * Replaced only by an OK update and null until then; Consume removes consumed entries from it.
     */
    private List<Purchase> m_purchases = null;
    private SprtPurchaseListener m_callbacks = null;

    //--------------------------------------------------------------
    // 購入状態の取得
    //--------------------------------------------------------------
    private Purchase GetPurchase( String sku ) {
        // 購入済みリストの確認
        if(m_purchases != null) {
            for (Purchase purchase : m_purchases) {
                // Returns the first entry whose g() equals sku and whose d() is PURCHASED; entries
                // in other states never match, so Purchase then queries details to buy anew.
                if (purchase.g().equals(sku) && (purchase.d() == Purchase.PurchaseState.PURCHASED)) {
                    return purchase;
                }
            }
        }
        return null;
    }
    //--------------------------------------------------------------
    // 商品詳細を取得
    //--------------------------------------------------------------
    private boolean GetSkuDetail( final String sku, final boolean buy ) {
        // Returns true once a query is sent, and the outcome comes later through the listener;
        // when not set up, it only reconnects and returns false.
        if(m_setup) {
            List<String> skus = new ArrayList<>();
            skus.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.c();
            params.setSkusList(skus);
            params.setType("inapp");

            PrintLog("request sku:" + sku + " buy:" + buy );
            m_client.querySkuDetailsAsync(params.a(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult responce, List<SkuDetails> list_reply) {
                    SkuDetails details = null;
                    // details stays null on a non-OK code or an empty reply; otherwise the last
                    // entry whose d() equals sku wins.
                    if(responce.a() == BillingClient.BillingResponseCode.OK && !list_reply.isEmpty() ) {
                        for( SkuDetails reply : list_reply ) {
                            if( reply.d().equals( sku ) ){
                                details = reply;
                            }
                        }
                    }
                    if( details != null) {
                        PrintDetail("received", details);
                        if(buy){
                            BillingFlowParams.Builder flowParams = BillingFlowParams.e();
                            flowParams.setSkuDetails(details);
                            // For a launched flow, the outcome comes through onPurchasesUpdated,
                            // the listener set in Initialize, so nothing more is reported here.
                            if(m_client.launchBillingFlow(m_parent, flowParams.a()).a() == BillingClient.BillingResponseCode.OK) {
                                return;
                            }
                        }
                    }
                    // A price check always ends in onPrice; a null details there means the lookup
                    // failed.
                    if(!buy) {
                        // 価格取得
                        m_callbacks.onPrice(details);
                        return;
                    }
                    // Reached when buying and the details were missing or the flow did not launch
                    // with OK.
                    m_callbacks.onPurchase(null);
                }
            });
            return true;
        }
        m_client.startConnection(this);
        return false;
    }
    //--------------------------------------------------------------
    // 削除
    //--------------------------------------------------------------
    private boolean RemovePurchase( String sku ) {
        if(m_purchases != null) {
            for (Purchase purchase : m_purchases) {
                if (purchase.g().equals(sku)) {
                    // Removing during the for-each works only because the method returns at once,
                    // before the iterator advances; only the first entry whose g() equals sku is
                    // removed, whatever its state.
                    m_purchases.remove(purchase);
                    return true;
                }
            }
        }
        return false;
    }

    //--------------------------------------------------------------
    // 価格取得
    //--------------------------------------------------------------
    public boolean CheckDetail( final String sku ) {
        return GetSkuDetail(sku, false);
    }
    //--------------------------------------------------------------
    // 消費
    //--------------------------------------------------------------
    public boolean Consume( final String sku ) {
        if(m_setup) {

            // Only a cached PURCHASED entry can be consumed; if there is none, the method returns
            // false and no callback fires.
            final Purchase pur = GetPurchase(sku);
            if( pur != null) {

                ConsumeParams.Builder params = ConsumeParams.b();
                params.b(pur.e());
                PrintLog("consume:" + pur.g());
                m_client.consumeAsync(params.a(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult responce, String token) {
                        PrintPurchase("consumed", pur);
                        RemovePurchase( pur.g() );
                        m_callbacks.onConsume(pur);
                    }
                });
                return true;
            }
        }else{
            // When not set up, it reconnects and returns false, so the caller must retry later.
            m_client.startConnection(this);
        }
        return  false;
    }
    //--------------------------------------------------------------
    // 解放
    //--------------------------------------------------------------
    public void Destroy(){
        m_client.b();
        // Only Initialize makes the object usable again, since it builds a new client.
        m_client = null;
    }
    //--------------------------------------------------------------
    // 初期化
    //--------------------------------------------------------------
    public void Initialize(Activity parent, SprtPurchaseListener listener){
        m_parent = parent;
        m_callbacks = listener;
        BillingClient.Builder builder = BillingClient.newBuilder( m_parent );
        builder.b();
        // With this object as the purchase listener, the results of launched billing flows land in
        // onPurchasesUpdated.
        builder.setListener(this);
        m_client = builder.a();
        // Connecting is asynchronous; m_setup stays false until onBillingSetupFinished reports OK.
        m_client.startConnection(this);
    }
    //--------------------------------------------------------------
    // 購入
    //--------------------------------------------------------------
    public boolean Purchase( String sku ) {
        // A cached PURCHASED entry is returned at once through onPurchase without contacting the
        // service; otherwise the details are fetched and the flow is launched from their reply.
        Purchase purchase = GetPurchase(sku);
        if(purchase != null){
            PrintPurchase("purchased cache", purchase);
            m_callbacks.onPurchase(purchase);
            return true;
        }else{
            return GetSkuDetail(sku,true);
        }
    }

    //--------------------------------------------------------------
    // 切断
    //--------------------------------------------------------------
    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; the next call that needs the service calls startConnection.
        m_setup = false;
    }
    //--------------------------------------------------------------
    // 初期化完了
    //--------------------------------------------------------------
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On any other code, m_setup stays false and nothing reaches the listener.
        if(billingResult.a() == BillingClient.BillingResponseCode.OK) {
            m_setup = true;

            Purchase.PurchasesResult queryPurchase = m_client.e("inapp");
            PrintLog("query purchase" + queryPurchase.a());
            // Owned purchases go through the same path as new ones, so the cache and
            // onPurchaseList are filled right after connecting.
            onPurchasesUpdated(queryPurchase.a(), queryPurchase.b());
        }
    }
    //--------------------------------------------------------------
    // 購入完了
    //--------------------------------------------------------------
    @Override
    public void onPurchasesUpdated(BillingResult responce, List<Purchase> purchases) {
        PrintLog("purchase updated:"+responce.a()+":"+purchases);
        if(purchases != null) {
            for (Purchase purchase : purchases) {
                PrintPurchase("updated", purchase);
            }
        }
        // Only OK replaces m_purchases; ITEM_ALREADY_OWNED and other codes leave the cache as it
        // was.
        switch(responce.a()) {
            case BillingClient.BillingResponseCode.OK:
                m_purchases = purchases;
                // Null and empty lists both reach the listener as null, meaning nothing is owned.
                if(m_purchases == null || m_purchases.isEmpty()) {
                    m_callbacks.onPurchaseList(null);
                    break;
                }
                m_callbacks.onPurchaseList(m_purchases);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                m_callbacks.onPurchaseList(null);
                break;
            default:
                // Other codes, such as a user cancel, pass on whatever list arrived, possibly
                // null, without caching it.
                m_callbacks.onPurchaseList(purchases);
                break;
        }
    }
    /**
     * Re-reads owned in-app purchases so that entries left unconsumed reach onPurchaseList again;
     * without a connection it only reconnects, and the setup callback then runs the same query.
     */
    public void onResume(){
        // 未消費を検索
        if(m_setup) {
            Purchase.PurchasesResult queryPurchase = m_client.e("inapp");
            onPurchasesUpdated(queryPurchase.a(), queryPurchase.b());
        }else{
            m_client.startConnection(this);
        }
    }

    /**
     * Callbacks may receive null: onPrice after a failed lookup, onPurchase after a failed flow,
     * and onPurchaseList when nothing is owned or the code is ITEM_ALREADY_OWNED; onConsume always
     * gets the consumed entry.
     */
    public interface SprtPurchaseListener{
        public void onPrice( SkuDetails detail);
        public void onPurchase(Purchase purchase );
        public void onConsume(Purchase purchase );
        public void onPurchaseList(List<Purchase> purchases );
    }

    //--------------------------------------------------------------
    // ログ用関数
    //--------------------------------------------------------------
    public static void PrintLog( String message ) {
    }
    /**
     * Called only with the non-null details matched in GetSkuDetail.
     */
    private void PrintDetail( String perfix, SkuDetails detail )
    {
        PrintLog("========== " + perfix + " ==========");

        // 商品ID
        PrintLog("sku: " + detail.d());
        // 価格タイトル
        PrintLog("title:" + detail.e() + " price:" + detail.c());
        // 生JSON
        PrintLog("details json:" + detail.b());
    }
    private void PrintPurchase( String perfix, Purchase purchase ) {
        PrintLog("========== " + perfix + " ==========");

        // 商品ID
        PrintLog("sku: " + purchase.g());
        // オーダーID、状態、ペイロード
        PrintLog("order:" + purchase.b() + " state:" + purchase.d() + " payload:" + purchase.a());
        // 署名真贋
        PrintLog("signature:" + purchase.f());
        // トークン
        PrintLog("token:" + purchase.e());
        // 生JSON
        PrintLog("purchase json:" + purchase.c());
    }
}
