package com.baidu.ugc.editvideo.record.preview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.baidu.ugc.editvideo.record.processor.IEffectProcessor;
import com.baidu.ugc.editvideo.record.processor.adapter.MultiMediaDataSourceViewAdapter;

import java.util.List;

/**
 * The editor's video preview surface. It takes the edit manager's adapter and the effect chain.
 * The GL renderer that draws them is not available here, so no renderer is set and the render
 * calls do nothing.
 */
public class GLMediaPreviewView extends GLSurfaceView {

    private MultiMediaDataSourceViewAdapter mAdapter;
    private List<IEffectProcessor> mEffectProcessors;

    public GLMediaPreviewView(Context context) {
        super(context);
    }

    public GLMediaPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultiMediaDataSourceViewAdapter(MultiMediaDataSourceViewAdapter adapter) {
        mAdapter = adapter;
    }

    public void setEffectProcessor(List<IEffectProcessor> effectProcessors) {
        mEffectProcessors = effectProcessors;
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public void onDestroy() {
    }
}
