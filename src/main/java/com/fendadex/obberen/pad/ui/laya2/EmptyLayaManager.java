/*
 * A LayaManager that never starts Laya. Nearly every method is an empty stub, and the queries
 * report it idle: isLayaEnable2 and isReady return false, getLayaState returns STATE_UNINIT and
 * getContext returns null. Only exit and callExitPage do anything, by asking the held LayaVase to
 * exit.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.content.Context;

import com.fendadex.obberen.pad.base.LayaManageActivity;

/**
 * 空实现
 */
public class EmptyLayaManager implements LayaManager {

    /**
     * This is the page to exit. The constructor sets it and initLaya replaces it, so exit always
     * targets the latest vase.
     */
    private LayaVase vase;

    public EmptyLayaManager(LayaVase vase) {
        this.vase = vase;
    }

    /**
     * Calls exitVase, whose LayaVase default calls onCanExit; this throws NullPointerException
     * when the vase is null.
     */
    public void exit() {
        vase.exitVase();
    }

    @Override
    public void attachLayaView(LayaView view) {
    }

    @Override
    public void detachLayaView(LayaView view) {
    }

    @Override
    public void setLayaVisible(boolean isShow) {
    }

    @Override
    public void setShutDownMessage(LayaManageActivity.ShutDownMessage message) {

    }

    @Override
    public void onShutDownSucceed() {

    }

    @Override
    public void resumeLaya() {

    }

    @Override
    public void setResumable(boolean isResumable) {

    }

    @Override
    public boolean isLayaEnable2() {
        return false;
    }


    @Override
    public LayaState getLayaState() {
        return LayaState.STATE_UNINIT;
    }

    @Override
    public Context getContext() {
        // Callers get no Context from this manager.
        return null;
    }

    /**
     * Ignores its vase, unlike initLaya, which stores one.
     */
    @Override
    public void callReloadLaya(LayaVase vase, boolean shouldFill) {

    }

    @Override
    public void initLaya(LayaVase vase) {
        this.vase = vase;
    }

    @Override
    public void callExitPage() {
        exit();
    }

    @Override
    public void onShadowDestroy() {

    }

    @Override
    public void pauseLaya() {

    }

    @Override
    public void sendShutDownMsg() {

    }

    @Override
    public void refreshShadowLocation() {

    }

    @Override
    public void dispatchEvent(LayaView view) {
    }

    @Override
    public void onLayaEvent(LayaView view) {
    }

    @Override
    public void onLayaBound(LayaVase vase) {
    }

    @Override
    public void onLayaStart() {
    }

    @Override
    public void resetLaya() {
    }

    @Override
    public void refreshLaya() {
    }

    @Override
    public void releaseLaya() {
    }

    @Override
    public void setInteractive(boolean interactive) {
    }

    @Override
    public boolean isReady() {
        // Never ready, because this manager never starts Laya.
        return false;
    }

    @Override
    public void onManageEvent(LayaManageActivity.ShutDownMessage message) {
    }
}
