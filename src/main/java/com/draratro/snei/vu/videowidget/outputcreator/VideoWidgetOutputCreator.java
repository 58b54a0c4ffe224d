/*
 * Contract for producers that shape the model and emit output per variant code.
 */
package com.draratro.snei.vu.videowidget.outputcreator;

public interface VideoWidgetOutputCreator {
    public void configureOutputSchema();
    
    public int getCurrentVariant();
    
    public Object getOutput(int variant);
}
