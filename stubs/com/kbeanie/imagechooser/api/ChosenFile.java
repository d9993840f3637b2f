// Stand-in for kbeanie image chooser's ChosenFile: the local copy FileProcessorThread made of a chosen file.
package com.kbeanie.imagechooser.api;

public class ChosenFile {
    private final String filePath;

    public ChosenFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
