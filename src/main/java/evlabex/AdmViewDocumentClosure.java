/*
 * Runs on its own thread and writes a document's content into a piped output stream, so a reader
 * on the connected input stream can consume the bytes as they arrive.
 */
package evlabex;

import com.ibm.ccd.docstore.interfaces.IDoc;

import java.io.PipedOutputStream;

class AdmViewDocumentClosure extends Thread {
    private final adm_view_document owner;
    private final IDoc document;
    private final PipedOutputStream out;

    AdmViewDocumentClosure(adm_view_document owner, IDoc doc, PipedOutputStream pipedOutputStream) {
        this.owner = owner;
        this.document = doc;
        this.out = pipedOutputStream;
    }

    public void run() {
        try {
            // The write happens off the reader's thread, because a pipe's writer and reader
            // sharing one thread can deadlock once the pipe buffer fills.
            this.document.getContent(this.out);
        } catch (Exception e) {
            // failures while streaming the content are ignored
        }
    }
}
