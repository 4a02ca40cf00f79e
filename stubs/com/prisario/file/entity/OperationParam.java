/*
 * Stands in for the maker's separate file library: the description of a file operation that
 * waits for the all-files-access permission.
 */
package com.prisario.file.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file operation that needs all-files access: what to do (operation, a caller-defined code),
 * on which paths, and, once the request page is done, whether access was granted.
 */
public class OperationParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private int operation;
    private final ArrayList<String> paths = new ArrayList<>();
    private boolean granted;

    public OperationParam() {
    }

    public OperationParam(int operation, List<String> paths) {
        this.operation = operation;
        if (paths != null) {
            this.paths.addAll(paths);
        }
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public List<String> getPaths() {
        return paths;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }
}
