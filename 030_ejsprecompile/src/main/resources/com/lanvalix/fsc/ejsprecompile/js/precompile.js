/*
 * Loaded by the Precompiler Ant task after its ejsLib, the EJS library (the "ejs" package's
 * browser build, ejs.js). The task calls Precompile once for each template with the template's
 * file name and text, and writes what it returns in the template's place: the JavaScript source
 * of the compiled template function, which renders without the library.
 */
function Precompile(name, text) {
    var template = ejs.compile(text, { client: true, filename: name });
    return template.toString();
}
