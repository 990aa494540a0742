/*
 * Replaces every SourceReference in a parsed tree with a copy of the value its path names, and
 * expands SourceSpread entries in arrays into the elements of the array they point to.
 * searchReferences walks the tree depth-first from the root; resolve follows a reference path from
 * the root through object keys and array indexes, resolving references and spreads met on the way
 * and writing the results back into the tree. SearchingItems is a trie of paths being resolved, so
 * a path that leads back to one of them throws a ParseException. The tree is changed in place.
 */
package com.dorvivo.config.parser.standard;

import com.dorvivo.config.parser.ParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class ReferenceResolver {
    /**
     * Trie of paths; a node's flag marks that the path ending at it is currently being resolved.
     */
    private static class SearchingItems {
        private final Map<Object, SearchingItems> children = new HashMap<>();
        private boolean searching = false;

        /**
         * Walks or creates one child per remaining path element, even when clearing, then sets the
         * flag on the last node; returns the node it was called on so calls can be chained.
         */
        private SearchingItems setSearching(Object[] path, int offset, boolean searching) {
            if (path.length - offset == 0)
                this.searching = searching;
            else {
                SearchingItems items = this.children.computeIfAbsent(key(path[offset]), k -> new SearchingItems());
                items.setSearching(path, offset + 1, searching);
            }

            return this;
        }

        /**
         * Keys are compared by their text, since each SourceText is a distinct object.
         */
        private static Object key(Object element) {
            // Integer indexes pass through unchanged and compare by value, so any Integer holding
            // 0 finds the same child.
            return element instanceof SourceText ? ((SourceText) element).getValue() : element;
        }

        public SearchingItems setSearching(Object[] path) {
            return this.setSearching(path, 0, true);
        }

        public void clearSearching(Object[] path) {
            this.setSearching(path, 0, false);
        }

        /**
         * Checks only the exact path: a prefix or longer path that is flagged does not count, and
         * a missing node on the way gives false.
         */
        private boolean isSearching(Object[] path, int offset) {
            if (path.length - offset == 0)
                return this.searching;
            else {
                Object first = key(path[offset]);
                SearchingItems items = this.children.get(first);
                return items != null && items.isSearching(path, offset + 1);
            }
        }

        public boolean isSearching(Object[] path) {
            return this.isSearching(path, 0);
        }

        public boolean isSearching() {
            return this.searching;
        }
    }

    /**
     * Every reference path is followed from here, so paths are absolute.
     */
    private final SourceObject root;

    private ReferenceResolver(SourceObject root) {
        this.root = root;
    }

    public static void resolve(SourceObject root) {
        new ReferenceResolver(root).searchReferences(root, new Object[0]);
    }

    /**
     * Recurses into each value after replacing it, so references inside a copied value are also
     * resolved, at the path of the slot that received it.
     */
    private void searchReferences(SourceData currentObject, Object[] currentPath) {
        if (currentObject instanceof SourceObject) {
            for (Map.Entry<SourceText, SourceData> entry : ((SourceObject)currentObject).getValue().entrySet()) {
                if (entry.getValue() instanceof SourceReference) {
                    // it is a reference, so we resolve it and then change
                    // in-place with the actual value
                    entry.setValue(this.resolve(new SearchingItems().setSearching(currentPath).setSearching(this.copyPath(currentPath, entry.getKey())), (SourceReference) entry.getValue()));
                }

                // everything else we search in-depth
                this.searchReferences(entry.getValue(), this.copyPath(currentPath, entry.getKey()));
            }
        } else if (currentObject instanceof SourceArray) {
            List<SourceData> list = ((SourceArray)currentObject).getValue();

            // do the spread operator first
            this.expandSpread((SourceArray)currentObject, new SearchingItems().setSearching(currentPath));

            // Size is re-read on each pass because resolving changes the list in place.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof SourceReference) {
                    list.set(i, this.resolve(new SearchingItems().setSearching(currentPath).setSearching(this.copyPath(currentPath, i)), (SourceReference)list.get(i)));
                }

                this.searchReferences(list.get(i), this.copyPath(currentPath, i));
            }
        } else if (currentObject instanceof SourceSpread) {
            // Arrays expand their own spreads before their elements are visited, so a spread
            // reached here sits outside an array, such as an object value.
            throw this.makeException(currentObject, "Invalid spread operator");
        }
    }

    /**
     * Builds a new array one longer than the input and never changes the input, so sibling paths
     * share nothing; an int index is autoboxed to the Integer that resolve expects.
     */
    private Object[] copyPath(Object[] path, Object extra) {
        Object[] newPath = new Object[path.length + 1];
        System.arraycopy(path, 0, newPath, 0, path.length);
        newPath[path.length] = extra;
        return newPath;
    }

    private SourceData resolve(SearchingItems searching, SourceReference reference) {
        Object[] path = reference.getPath();

        // Example: for an entry x holding a reference to x, the path of x was seeded by the
        // caller, so this throws at once.
        if (searching.isSearching(path))
            throw this.makeException(reference, "Circular reference detected - please break the cycle");

        // Marks the target while it is being resolved, so a reference back to it throws.
        searching.setSearching(path);

        SourceData current = this.root;

        // A SourceText element selects an object key and an Integer an array index; any other
        // element, or a step that doesn't match the current value, is an invalid reference. An
        // empty path yields a copy of the root.
        for (Object o : path) {
            if (o instanceof SourceText) {
                if (current instanceof SourceObject) {
                    SourceObject obj = (SourceObject)current;

                    // Looks up by the key's string in textMap, since no two SourceText keys are
                    // the same object.
                    if (!obj.textMap.containsKey(((SourceText) o).getValue())) {
                        throw this.makeException(reference, "Invalid reference");
                    }

                    current = obj.textMap.get(((SourceText) o).getValue());

                    // A reference met on the way is resolved with the same trie, so cycles across
                    // chained references are caught. The result replaces it under its own key.
                    if (current instanceof  SourceReference) {
                        current = this.resolve(searching, (SourceReference)current);
                        // Both maps hold the entry, so both are updated; the loop finds the
                        // SourceText key whose text matches.
                        obj.textMap.put(((SourceText) o).getValue(), current);
                        for (Map.Entry<SourceText, SourceData> entry : obj.getValue().entrySet())
                            if (entry.getKey().getValue().equals(((SourceText) o).getValue()))
                                entry.setValue(current);
                    }
                } else {
                    throw this.makeException(reference, "Invalid reference");
                }
            } else if (o instanceof Integer) {
                if (current instanceof SourceArray) {
                    SourceArray array = (SourceArray)current;

                    // expand spread operator if needed
                    this.expandSpread(array, searching);

                    int idx = (Integer) o;

                    // Negative or too-large indexes are rejected rather than left to throw from
                    // the list.
                    if ((idx >= 0 && idx < array.getValue().size())) {
                        current = array.getValue().get(idx);

                        if (current instanceof SourceReference)
                            array.getValue().set(idx, current = this.resolve(searching, (SourceReference)current));
                    } else {
                        throw this.makeException(reference, "Invalid reference");
                    }
                } else {
                    throw this.makeException(reference, "Invalid reference");
                }
            } else {
                throw this.makeException(reference, "Invalid reference");
            }
        }

        // Resolved: a later sibling reference to the same target, such as a second spread of it,
        // is not circular.
        searching.clearSearching(path);

        // The copy carries the reference's own source, so later errors and nodes point at where
        // the reference was written.
        return this.copyWithNewSource(current, reference.getSource());
    }

    /**
     * Shallow copy that keeps the value and swaps only the source: a copied array or object shares
     * its list or map with the original, so later in-place changes reach both.
     */
    private<T extends SourceData> T copyWithNewSource(T data, SourceContent source) {
        if (data instanceof SourceArray)
            //noinspection unchecked
            return (T)new SourceArray(((SourceArray) data).getValue(), source);
        else if (data instanceof SourceBoolean)
            //noinspection unchecked
            return (T)new SourceBoolean(((SourceBoolean)data).getValue(), source);
        else if (data instanceof SourceNumber)
            //noinspection unchecked
            return (T)new SourceNumber(((SourceNumber)data).getValue(), source);
        else if (data instanceof SourceObject)
            //noinspection unchecked
            return (T)new SourceObject(((SourceObject) data).getValue(), ((SourceObject) data).textMap, source);
        else if (data instanceof SourceReference)
            //noinspection unchecked
            return (T)new SourceReference(((SourceReference) data).getPath(), source);
        else if (data instanceof SourceSpread)
            //noinspection unchecked
            return (T)new SourceSpread(((SourceSpread) data).getToSpread(), source);
        else if (data instanceof SourceText)
            //noinspection unchecked
            return (T)new SourceText(((SourceText) data).getValue(), source);
        else
            throw new IllegalArgumentException("Unknown data " + data.getClass().getSimpleName());
    }

    /**
     * Reduces a spread's target: a reference is replaced by its resolved value, then the target is
     * checked again; other targets are left for the caller to accept or reject.
     */
    private void resolveSpread(SourceSpread spread, SearchingItems searching) {
        SourceData toSpread = spread.getToSpread();

        if (toSpread instanceof SourceSpread) {
            // spread has a spread, must resolve the inner spread first
            this.resolveSpread((SourceSpread)toSpread, searching);
        } else if (toSpread instanceof SourceReference) {
            // resolve the reference and modify in place
            spread.setToSpread(this.resolve(searching, (SourceReference)toSpread));

            // ensure all nested spreads are expanded
            this.resolveSpread(spread, searching);
        }
    }

    /**
     * Repeats whole passes over the list until one makes no replacement, because spreaded content
     * can bring in more spreads. Example: [1, ...a] with a being [2, 3] becomes [1, 2, 3] on the
     * first pass, and the second pass finds nothing.
     */
    private void expandSpread(SourceArray array, SearchingItems searching) {
        List<SourceData> list = array.getValue();

        boolean hasSpread = true;

        while (hasSpread) {
            hasSpread = false;

            for (int i = 0; i < list.size(); i++) {
                SourceData value = list.get(i);

                if (value instanceof SourceSpread) {
                    // resolve the spread, first
                    this.resolveSpread((SourceSpread)value, searching);

                    SourceData toSpread = ((SourceSpread) value).getToSpread();

                    if (toSpread instanceof SourceArray) {
                        // needs to be copied and moved in
                        List<SourceData> spreadingList = ((SourceArray) toSpread).getValue().stream().map(item -> this.copyWithNewSource(item, toSpread.getSource())).collect(Collectors.toList());
                        // remove the spread entry and replace with
                        // spreading array content
                        list.remove(i);
                        list.addAll(i, spreadingList);

                        // need to double check that we don't have new spreads
                        hasSpread = true;
                    } else
                        throw this.makeException(value, "Unable to spread " + toSpread.getClass().getSimpleName().toLowerCase().replace("source", "") + 's');
                }
            }
        }
    }

    /**
     * The exception uses the element's own source, so the error points at the text that caused it.
     */
    private ParseException makeException(SourceData data, String error) {
        return new ParseException(data.getSource(), error);
    }
}
