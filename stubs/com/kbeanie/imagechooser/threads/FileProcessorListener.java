// Stand-in for kbeanie image chooser's FileProcessorListener: the result of a FileProcessorThread.
package com.kbeanie.imagechooser.threads;

import com.kbeanie.imagechooser.api.ChosenFile;

public interface FileProcessorListener {
    void onProcessedFile(ChosenFile file);

    void onError(String reason);
}
