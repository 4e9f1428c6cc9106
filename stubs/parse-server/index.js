// Backend stand-in: the maker's hosted Parse backend can't be had, so this runs the real Parse Server
// (PostgreSQL, files on local disk, loopback only) with the sample content that seed/seed.sh loads.
// The files adapter and the logger use the working directory, so pin it before requiring anything.
process.chdir(__dirname);
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = Number(process.env.PARSE_PORT || 1337);
const HOST = '127.0.0.1';
const config = {
    databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://parse:parsepw@127.0.0.1:5432/parsedb',
    appId: 'sunsetAppId',
    masterKey: 'sunsetMasterKey',
    clientKey: 'sunsetClientKey',
    serverURL: `http://${HOST}:${PORT}/parse`,
    filesAdapter: new FSFilesAdapter(),
    preserveFileName: true,
    logsFolder: path.join(__dirname, 'logs'),
};

(async () => {
    const server = new ParseServer(config);
    await server.start();
    const app = express();
    app.use('/parse', server.app);
    const http = app.listen(PORT, HOST, () => console.log(`PARSE READY http://${HOST}:${PORT}/parse pid=${process.pid}`));
    const stop = () => {
        http.close();
        server.handleShutdown().finally(() => process.exit(0));
        setTimeout(() => process.exit(0), 3000).unref();
    };
    process.on('SIGTERM', stop);
    process.on('SIGINT', stop);
})().catch((e) => { console.error('PARSE START FAILED', e); process.exit(1); });
