// The JavaScript part of the com.teldenia.android module: it adds nothing to the native module.
module.exports = {};
